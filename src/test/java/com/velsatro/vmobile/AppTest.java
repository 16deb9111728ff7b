package com.velsatro.vmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Base of the tests: the stub server of stubs/ runs in-process on the port that the unity host
 * resources name, fresh for each test, and the app runs under Robolectric from its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	/** The background tasks of this test that have not run yet. */
	private static AtomicInteger pending;

	/** The activities that the test started, ended with it so that none polls into the next. */
	private static final List<ActivityController<?>> launched = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// A fresh serial executor, as a fresh process has: a task that an earlier test left
		// waiting on its server can't hold up this test's tasks. It counts the tasks not yet run.
		java.util.concurrent.ExecutorService serial = java.util.concurrent.Executors.newSingleThreadExecutor();
		AtomicInteger count = new AtomicInteger();
		// Static so the static settle can read it. Each test gets a new counter, so a task left
		// over from an earlier test counts down only that test's counter.
		pending = count;
		// AsyncTask's default executor is replaced. Tasks run one at a time in order, and each is
		// counted from queueing until it ends.
		android.os.AsyncTask.setDefaultExecutor(task -> {
			// Counted before it is queued, so pending never reads 0 while a task waits.
			count.incrementAndGet();
			serial.execute(() -> {
				try {
					task.run();
				} finally {
					// A task that throws still counts down. Otherwise settle would wait until its
					// 15 s timeout.
					count.decrementAndGet();
				}
			});
		});
		// 8088 is the port the unity host resources name, so it must be free while the tests run.
		server = StubServer.start(8088);
	}

	/** Stops the server and clears what the app keeps in static singletons beyond the test. */
	@After
	public void stopServer() throws Exception {
		// Newest first, and each through pause, stop and destroy, so that no activity goes on
		// polling into the next test.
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
		// Picasso's singleton holds on to the context of this test.
		clearStatic(com.squareup.picasso.Picasso.class, "singleton");
		com.velsatro.vmobile.ui.fragment.Principal.clear();
		java.lang.reflect.Field background = com.velsatro.vmobile.ui.fragment.Principal.class.getDeclaredField("lastBgImageResId");
		background.setAccessible(true);
		// The next test starts with bg_home as Principal's last background.
		background.setInt(null, R.drawable.bg_home);
		com.velsatro.vmobile.ui.fragment.Search.clear();
		java.lang.reflect.Field arg = com.velsatro.vmobile.ui.fragment.library.LibrarySearch.class.getDeclaredField("lastArgSelectecIndex");
		arg.setAccessible(true);
		// The next test starts with the first search argument checked, as LibraryTest expects.
		arg.setInt(null, 0);
		// Without a session, the next test signs in from scratch.
		clearStatic(UserSession.class, "instance");
		clearStatic(NotificationCenter.class, "instance");
	}

	private static Object readStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void clearStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper and waits for background tasks until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		// A 15 s wall-clock deadline; past it the test fails.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("condition not reached in time");
				// idleFor moves the paused main looper's clock 50 ms and runs what falls due. The
				// sleep gives the background thread real time to work.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// An assertion from the condition itself passes through unwrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts an activity as Android would, through its whole creation. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		// Recorded so stopServer destroys it after the test.
		launched.add(controller);
		// setup() runs create, start, postCreate, resume and makes the activity visible.
		return controller.setup().get();
	}

	/** Destroys the activities that have finished, as Android does after finish(). */
	public static void destroyFinished() {
		for (java.util.Iterator<ActivityController<?>> it = launched.iterator(); it.hasNext();) {
			ActivityController<?> controller = it.next();
			if (controller.get().isFinishing()) {
				controller.pause().stop().destroy();
				it.remove();
			}
		}
	}

	/** The next screen that an activity started (permission requests passed over), or null. */
	public static Intent nextStarted(Activity from) {
		Intent next;
		// Started intents without a component, such as permission requests, are skipped.
		while ((next = shadowOf(from).getNextStartedActivity()) != null)
			if (next.getComponent() != null)
				return next;
		return null;
	}

	/** Starts the activity that the given one started next (permission requests passed over). */
	public static Activity followStarted(Activity from) {
		Intent next = nextStarted(from);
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
		// A view that is invisible or gone hides its whole subtree.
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
		// Moves the main looper's clock 2.1 s so Splash's delayed work can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// peek leaves the intent queued for followStarted.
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
		fillSignIn(form, tab, login, password);
		// Login finishes once it has started Home (a permission request may stand before it)
		waitUntil(form::isFinishing);
		Home home = (Home) followStarted(form);
		idle();
		return home;
	}

	/** Fills Login's form on screen (tab, login and password) and taps enter. */
	public static void fillSignIn(Activity form, int tab, String login, String password) {
		form.findViewById(tab).performClick();
		((EditText) form.findViewById(R.id.login_edt_login)).setText(login);
		((EditText) form.findViewById(R.id.login_edt_pass)).setText(password);
		form.findViewById(R.id.login_btn_enter).performClick();
	}

	/** Starts the app again from Splash, past the screens and requests that it started before. */
	public static Activity restartApp() {
		// Started intents go into one queue for the whole application. Draining it keeps stale
		// intents away from followStarted.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return startApp();
	}

	/** Opens More from Home's menu, waits for it and taps one of its items. */
	public static void openFromMore(Home home, int item) {
		home.findViewById(R.id.home_btn_more).performClick();
		idle();
		// The item's view exists only once MoreItems has its view; before that findViewById
		// returns null.
		waitUntil(() -> shown(home) instanceof MoreItems && shown(home).getView() != null);
		home.findViewById(item).performClick();
	}

	/** A row as the list's adapter draws it (also rows beyond the screen). */
	public static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter draw a fresh row, also for positions not on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the first row (as row draws it) that shows the text. */
	public static int positionOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(row(list, i)).contains(text))
				return i;
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of all the rows of a list, in order. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.addAll(texts(row(list, i)));
		return out;
	}

	/** The first view of a tree, depth first from the root itself, that the test accepts; null when none. */
	public static View find(View root, Predicate<View> test) {
		if (test.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null)
					return found;
			}
		return null;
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

	/** The dialog shown last (progress dialogs aside), once it shows. */
	public static Dialog waitForDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/** Answers the dialog that asks for the additional (AVA) credentials, once it shows. */
	public static void answerAdditionalAuth(String user, String password) {
		// The latest dialog may be an earlier message; this waits for the one with the credential
		// fields.
		waitUntil(() -> waitForDialog().findViewById(R.id.additional_auth_user) != null);
		Dialog dialog = waitForDialog();
		((EditText) dialog.findViewById(R.id.additional_auth_user)).setText(user);
		((EditText) dialog.findViewById(R.id.additional_auth_password)).setText(password);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the background tasks have run and the screens have taken their results. */
	public static void settle() {
		// Taking a result may start another task, so the count is checked again after the looper
		// has run.
		do {
			waitUntil(() -> pending.get() == 0);
			idle();
		} while (pending.get() != 0);
	}

	/** Lets the main looper and the background tasks run for a moment. */
	public static void idle() {
		// About 600 ms of real time. Each round moves the main looper 50 ms, which gives roughly
		// 25 rounds.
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

	// ------------------------------------------------------------------ the stub server

	/**
	 * A call to the stub server under a session token (none when null), with extra headers as
	 * name, value pairs; the JSON that it answers, or null on a status other than 200.
	 */
	protected JsonElement http(String method, String path, String token, String body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
		c.setRequestMethod(method);
		if (token != null)
			c.setRequestProperty("tk", token);
		// Headers come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("content-type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Not read on an error status, since getInputStream throws there.
		if (c.getResponseCode() != 200)
			return null;
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
		}
	}

	/** The session token of a user who signs in on the stub server with a login, password and person type. */
	protected String token(String login, String password, String type) throws Exception {
		// The login goes in the "vmu" header, the password base64-encoded in "vmp", and the person
		// type in "l". A refused sign-in returns null, so the chain below throws
		// NullPointerException.
		String pwd = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
		return http("GET", "/RESTfulServices.svc/user/auth?l=" + type, null, null, "vmu", login, "vmp", pwd)
				.getAsJsonObject().get("Token").getAsString();
	}

	/** All that a stream holds. */
	public static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
