package com.velsatro.vmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.Splash;
import com.velsatro.vmobile.ui.fragment.MoreItems;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the tests: the stub server of stubs/ runs in-process on the port that the unity host
 * resources name, fresh for each test, and the app runs under Robolectric from its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	/** The activities that the test started, ended with it so that none polls into the next. */
	private static final List<ActivityController<?>> launched = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// A fresh serial executor, as a fresh process has: a task that an earlier test left
		// waiting on its server can't hold up this test's tasks.
		android.os.AsyncTask.setDefaultExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
		server = StubServer.start(8088);
	}

	/** Stops the server and clears what the app keeps in static singletons beyond the test. */
	@After
	public void stopServer() throws Exception {
		for (int i = launched.size() - 1; i >= 0; i--) {
			try {
				launched.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the app
			}
		}
		launched.clear();
		server.stop();
		((java.util.Map<?, ?>) readStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
		clearStatic(com.squareup.picasso.Picasso.class, "singleton");
		com.velsatro.vmobile.ui.fragment.Principal.clear();
		com.velsatro.vmobile.ui.fragment.Search.clear();
		java.lang.reflect.Field arg = com.velsatro.vmobile.ui.fragment.library.LibrarySearch.class.getDeclaredField("lastArgSelectecIndex");
		arg.setAccessible(true);
		arg.setInt(null, 0);
		clearStatic(UserSession.class, "instance");
		clearStatic(NotificationCenter.class, "instance");
	}

	private static Object readStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void clearStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper and waits for background tasks until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("condition not reached in time");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts an activity as Android would, through its whole creation. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		launched.add(controller);
		return controller.setup().get();
	}

	/** Starts the activity that the given one started next (permission requests passed over). */
	public static Activity followStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next != null && next.getComponent() == null)
			next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			return null;
		try {
			return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts that a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Starts the app from Splash, as the launcher does, and returns the screen after it. */
	public static Activity startApp() {
		Activity splash = launch(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return followStarted(splash);
	}

	/**
	 * Signs in through Login's form (tab R.id.buttonAluno, buttonProfessor or buttonResponsible)
	 * and returns the Home that Login starts, with its first section loaded.
	 */
	public static Home signIn(int tab, String login, String password) {
		return signIn((Login) startApp(), tab, login, password);
	}

	/** Signs in through the form of a Login already on screen and returns the Home that it starts. */
	public static Home signIn(Login form, int tab, String login, String password) {
		form.findViewById(tab).performClick();
		((EditText) form.findViewById(R.id.login_edt_login)).setText(login);
		((EditText) form.findViewById(R.id.login_edt_pass)).setText(password);
		form.findViewById(R.id.login_btn_enter).performClick();
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		Home home = (Home) followStarted(form);
		idle();
		return home;
	}

	/** Starts the app again from Splash, past the screens and requests that it started before. */
	public static Activity restartApp() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return startApp();
	}

	/** Opens More from Home's menu and taps one of its items. */
	public static void openFromMore(Home home, int item) {
		home.findViewById(R.id.home_btn_more).performClick();
		idle();
		assertTrue(shown(home) instanceof MoreItems);
		home.findViewById(item).performClick();
	}

	/** A row as the list's adapter draws it (also rows beyond the screen). */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of all the rows of a list, in order. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.addAll(texts(row(list, i)));
		return out;
	}

	/** The text of a TextView under a view. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A dialog's message, or "" when it has none. */
	public static String message(Dialog dialog) {
		TextView view = (TextView) dialog.findViewById(android.R.id.message);
		return view == null ? "" : view.getText().toString();
	}

	/** Lets the main looper and the background tasks run for a moment. */
	public static void idle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The fragment that Home shows in its container. */
	public static Fragment shown(Home home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
	}

	protected static UserSession session() {
		return UserSession.getInstance();
	}
}
