package com.velsatro.vmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not part of the test run): starts the app as Android would, from
 * Splash with VMApplication, against the stub server, waits for the screen after Splash, then
 * writes a PNG of it and prints the activity and its texts. With -Dlogin, -Dpassword and -Dperson
 * (student, teacher, responsible, coordinator, employee) it also signs in through Login's form and
 * shows Home; -Dqualifiers (mcc002) starts it in a resource variant.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Qualifiers are set before startApp so that the first screens are already inflated with
		// the variant's resources.
		String qualifiers = System.getProperty("qualifiers");
		if (qualifiers != null && !qualifiers.isEmpty())
			RuntimeEnvironment.setQualifiers(qualifiers);
		Activity screen = startApp();
		String login = System.getProperty("login");
		if (login != null && !login.isEmpty()) {
			String person = System.getProperty("person", "student");
			// Any other -Dperson value, or none, signs in on the student tab.
			int tab = person.equals("teacher") ? R.id.buttonProfessor : person.equals("responsible") ? R.id.buttonResponsible
					: person.equals("coordinator") ? R.id.buttonCordinator : person.equals("employee") ? R.id.buttonEmploye : R.id.buttonAluno;
			fillSignIn(screen, tab, login, System.getProperty("password", ""));
			final Activity form = screen;
			// Sign-in is over once Login has started another activity or is finishing, so a
			// refused sign-in also ends the wait.
			waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null || form.isFinishing());
			Activity next = followStarted(form);
			// When nothing follows, the form itself is pictured with whatever it shows.
			if (next != null)
				screen = next;
		}
		for (int i = 0; i < 4; i++)
			idle();
		show(screen);
	}

	private static void show(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// createBitmap throws when the width or height is 0, so the decor must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// There is one file per activity class, so each run replaces that screen's previous
		// picture.
		File out = new File("target/screenshots", screen.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Picture: " + out.getAbsolutePath());
		for (String text : texts(decor))
			System.out.println("  " + text);
	}
}
