package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.Splash;

import org.junit.Test;

import java.time.Duration;

public class LoginTest extends AppTest {

	@Test
	public void splashWithoutSessionShowsLogin() {
		Activity splash = launch(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Activity next = followStarted(splash);
		assertEquals(Login.class, next.getClass());
		assertTrue(texts(next.getWindow().getDecorView()).size() > 0);
	}
}
