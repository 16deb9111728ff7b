package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.Splash;

import org.junit.Test;

import java.time.Duration;

public class LoginTest extends AppTest {

	@Test
	public void splashWithoutSessionShowsLogin() {
		Activity next = startApp();
		assertEquals(Login.class, next.getClass());
		assertTrue(texts(next.getWindow().getDecorView()).contains("Entrar"));
	}

	@Test
	public void formLoginOpensHomeWithTheUsersContext() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		System.out.println(texts(home.getWindow().getDecorView()));
		assertEquals("professor", session().getUserCredentials().getLogin());
	}
}
