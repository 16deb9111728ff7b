package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.ui.About;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.fragment.ContextTeacherFragment;
import com.velsatro.vmobile.ui.fragment.ExternalWebAccess1;
import com.velsatro.vmobile.ui.fragment.MoreItems;
import com.velsatro.vmobile.ui.fragment.Principal;
import com.velsatro.vmobile.ui.fragment.Profile;
import com.velsatro.vmobile.ui.fragment.Search;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

public class LoginTest extends AppTest {

	@Test
	public void splashWithoutSessionShowsLogin() {
		Activity next = startApp();
		assertEquals(Login.class, next.getClass());
		assertTrue(texts(next.getWindow().getDecorView()).contains("Entrar"));
	}

	@Test
	public void formLoginWithTheSecondUnityOpensHomeWithTheUsersNameAndContext() {
		Login form = (Login) startApp();
		Spinner unities = (Spinner) form.findViewById(R.id.unidades_spinner);
		assertEquals(View.VISIBLE, unities.getVisibility());
		assertEquals(2, unities.getAdapter().getCount());
		unities.setSelection(1);
		Home home = signIn(form, R.id.buttonProfessor, "professor", "prof123");

		assertTrue(shown(home) instanceof Principal);
		String screen = texts(home.getWindow().getDecorView()).toString();
		assertTrue(screen, screen.contains("Carlos Mendes"));
		assertTrue(screen, screen.contains("Matemática - 3º Ano A - 2025"));
		assertEquals("escola_centro", session().getUnity().getNome());
		assertEquals("3", session().getUserCredentials().getPersonType());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreCaught() {
		Login form = (Login) startApp();
		((EditText) form.findViewById(R.id.login_edt_login)).setText("aluno");
		form.findViewById(R.id.login_btn_enter).performClick();
		assertEquals("Verifique suas credenciais.", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.login_edt_pass)).setText("errada");
		form.findViewById(R.id.login_btn_enter).performClick();
		assertEquals("Usuário ou senha inválidos.", message(waitForDialog()));
		assertEquals(null, shadowOf(form).peekNextStartedActivity());
	}

	@Test
	public void aboutOpensFromLogin() {
		Activity form = startApp();
		form.findViewById(R.id.login_verga_info).performClick();
		assertEquals(About.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	/** A stored token skips the form; a token that the (new) server never issued leads to Login. */
	@Test
	public void splashRestoresAStoredSessionUntilTheServerForgetsItsToken() throws Exception {
		signIn(R.id.buttonAluno, "aluno", "aluno123");
		restartProcess();
		Activity next = restartApp();
		assertEquals(Home.class, next.getClass());
		assertTrue(texts(next.getWindow().getDecorView()).contains("Ana Clara Souza"));

		server.stop();
		server = StubServer.start(server.getPort());
		restartProcess();
		assertEquals(Login.class, restartApp().getClass());
	}

	/**
	 * Logout from More unregisters the device token on the server and opens Login, which, like the
	 * next start, shows the last login under its person type.
	 */
	@Test
	public void logoutUnregistersTheDeviceAndLoginRemembersTheLastUser() throws Exception {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		String token = session().getUserCredentials().getToken();
		String device = VMApplication.getInstance().getPushHelper().getRegistrationId(home);
		assertEquals(200, myDevice(token, device));

		openFromMore(home, R.id.more_items_logoff_container);
		waitUntil(home::isFinishing);
		assertEquals(404, myDevice(token, device));
		assertRemembers((Login) started(Login.class), R.id.buttonProfessor, "professor");

		restartProcess();
		assertRemembers((Login) restartApp(), R.id.buttonProfessor, "professor");
	}

	/** The coordinator's and the employee's tabs sign them in to Home; a new process restores the employee's session. */
	@Test
	public void coordinatorAndEmployeeSignInThroughTheirTabs() throws Exception {
		Home home = signIn(R.id.buttonCordinator, "coordenador", "coord123");
		assertTrue(texts(home.getWindow().getDecorView()).contains("Roberta Lima"));
		assertEquals("7", session().getUserCredentials().getPersonType());

		openFromMore(home, R.id.more_items_logoff_container);
		waitUntil(home::isFinishing);
		Home again = signIn((Login) started(Login.class), R.id.buttonEmploye, "funcionario", "func123");
		assertTrue(texts(again.getWindow().getDecorView()).contains("José Pereira"));
		assertEquals("8", session().getUserCredentials().getPersonType());

		// a new process that Android starts on Home reads the employee's session from storage
		restartProcess();
		Home restored = launch(Home.class, null);
		idle();
		assertTrue(texts(restored.getWindow().getDecorView()).contains("José Pereira"));
	}

	/** A Home that logout finished leaves the global observer: after a new sign-in only the new Home answers it. */
	@Test
	public void aFinishedHomeNoLongerObservesTheSession() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_logoff_container);
		waitUntil(home::isFinishing);
		Login form = (Login) started(Login.class);
		destroyFinished();
		signIn(form, R.id.buttonAluno, "aluno", "aluno123");
		assertEquals(1, VMApplication.getInstance().getGlobalObserver().countObservers());
	}

	/**
	 * With login_openid_enabled (the mcc001 resources), Splash signs in through the sign-in activity,
	 * which keeps its form on a refused sign-in.
	 */
	@Test
	@Config(qualifiers = "mcc001")
	public void openIdSignInEndsInHome() {
		Activity splash = launch(com.velsatro.vmobile.ui.Splash.class, null);
		idle();
		idle();
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		android.content.Intent signInIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
		Activity signIn = launch(br.com.verga.vmobile.modules.auth.openidauthlibrary.LoginActivity.class, signInIntent);
		EditText[] fields = editTexts(signIn);
		fields[0].setText("aluno");
		fields[1].setText("errada");
		clickText(signIn, "Entrar");
		// a refused sign-in keeps the form, with the server's error
		waitUntil(() -> texts(signIn.getWindow().getDecorView()).contains("Usuário ou senha inválidos."));
		assertTrue(!signIn.isFinishing());
		fields[1].setText("aluno123");
		clickText(signIn, "Entrar");
		waitUntil(signIn::isFinishing);
		shadowOf(splash).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		waitUntil(splash::isFinishing);
		Home home = (Home) started(Home.class);
		idle();
		assertTrue(texts(home.getWindow().getDecorView()).contains("Ana Clara Souza"));
		assertEquals("2", session().getUserCredentials().getPersonType());
	}

	/** The bottom buttons select their sections; back pops a detail screen off the back stack. */
	@Test
	public void menuButtonsSelectSectionsAndBackReturnsThroughTheStack() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		home.findViewById(R.id.home_btn_search).performClick();
		idle();
		assertTrue(shown(home) instanceof Search);
		assertTrue(home.findViewById(R.id.home_btn_search).isSelected());

		openFromMore(home, R.id.more_items_profile_container);
		idle();
		assertTrue(shown(home) instanceof Profile);

		home.onBackPressed();
		idle();
		assertTrue(shown(home) instanceof MoreItems);
		home.findViewById(R.id.home_btn_principal).performClick();
		idle();
		assertTrue(shown(home) instanceof Principal);
		assertTrue(home.findViewById(R.id.home_btn_principal).isSelected());
	}

	/** A 401 (the server no longer knows the token) asks to sign in again and opens Login. */
	@Test
	public void expiredTokenBringsTheLoginBack() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		server.stop();
		server = StubServer.start(server.getPort());
		home.findViewById(R.id.home_btn_search).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(home::isFinishing);
		assertEquals(Login.class, started(Login.class).getClass());
	}

	/**
	 * The web access entry needs the AVA credentials (Vm-LmsAuthRequired): the user's own password
	 * gets the server's refusal, the second factor opens the section.
	 */
	@Test
	public void additionalAuthenticationOpensTheWebAccess() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		home.findViewById(R.id.home_btn_more).performClick();
		idle();
		View entry = shown(home).getView().findViewById(R.id.more_items_web_access_container);
		entry.performClick();
		answerAdditionalAuth("aluno", "aluno123");
		waitUntil(() -> waitForDialog().findViewById(R.id.additional_auth_user) == null);
		String refusal = message(waitForDialog());
		assertTrue(refusal, refusal.contains("senha de acesso adicional"));
		assertTrue(shown(home) instanceof MoreItems);

		entry.performClick();
		answerAdditionalAuth("aluno", "ava2025");
		waitUntil(() -> shown(home) instanceof ExternalWebAccess1);
	}

	/** A student changes context in Principal's dialog; Home reloads the system parameters. */
	@Test
	public void studentChangesContextFromPrincipal() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		SysParamsResponse before = session().getSysParams();
		shown(home).getView().findViewById(R.id.principal_selected_context_text).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) waitForDialog();
		shadowOf(dialog).clickOnItem(1);
		waitUntil(() -> session().getSysParams() != before && session().getSysParams().getSysParameters() != null);
		assertEquals("Ensino Médio - 2º Ano A - 2024", home.getCurrentContext().getContexto());
		assertEquals("Ensino Médio - 2º Ano A - 2024",
				((TextView) shown(home).getView().findViewById(R.id.principal_selected_context_text)).getText().toString());
	}

	/** A teacher picks another class in ContextTeacherFragment; Home reloads the parameters. */
	@Test
	public void teacherChangesClassInTheContextList() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		shown(home).getView().findViewById(R.id.principal_selected_context_text).performClick();
		idle();
		assertTrue(shown(home) instanceof ContextTeacherFragment);
		SysParamsResponse before = session().getSysParams();
		RecyclerView list = (RecyclerView) shown(home).getView().findViewById(R.id.recycler_view_context);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cvContextTeacher).performClick();
		waitUntil(() -> session().getSysParams() != before && session().getSysParams().getSysParameters() != null);
		idle();
		assertEquals("Física - 2º Ano A - 2025", home.getCurrentContext().getContexto());
		assertTrue(shown(home) instanceof Principal);
		assertTrue(texts(home.getWindow().getDecorView()).contains("Física - 2º Ano A - 2025"));
	}

	// ------------------------------------------------------------------ helpers

	private static void assertRemembers(Login form, int tab, String login) {
		assertTrue(((RadioButton) form.findViewById(tab)).isChecked());
		assertEquals(login, ((EditText) form.findViewById(R.id.login_edt_login)).getText().toString());
	}

	/** A new process: the app's session singleton is read again from what the device stored. */
	private static void restartProcess() throws Exception {
		clearStatic(UserSession.class, "instance");
	}

	/** Starts the activity of the given class that the app started last, past other intents (permission requests). */
	private static Activity started(Class<? extends Activity> type) {
		android.content.Intent next;
		while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
				return launch(type, next);
		throw new AssertionError("not started: " + type.getSimpleName());
	}

	/** The status of the server's mydevice call for a device token under a session token. */
	private int myDevice(String token, String device) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort()
				+ "/vpnservice.svc/mydevice?token=" + device).openConnection();
		c.setRequestProperty("tk", token);
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	private static EditText[] editTexts(Activity activity) {
		java.util.List<EditText> out = new java.util.ArrayList<>();
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof EditText)
				out.add((EditText) v);
		return out.toArray(new EditText[0]);
	}

	private static void clickText(Activity activity, String text) {
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		throw new AssertionError("no " + text);
	}

	/** On a device with more free memory than the app's heap, the image cache still fits the heap. */
	@Test
	@Config(shadows = RoomyDeviceShadow.class)
	public void theImageCacheFitsTheAppsHeap() throws Exception {
		java.lang.reflect.Field cache = com.squareup.picasso.Picasso.class.getDeclaredField("cache");
		cache.setAccessible(true);
		com.squareup.picasso.LruCache images = (com.squareup.picasso.LruCache) cache.get(com.squareup.picasso.Picasso.with(org.robolectric.RuntimeEnvironment.getApplication()));
		assertTrue(images.maxSize() <= Runtime.getRuntime().maxMemory() * 12 / 100);
	}

	/** A device with 64 GB free. */
	@org.robolectric.annotation.Implements(android.app.ActivityManager.class)
	public static class RoomyDeviceShadow extends DeviceMemoryShadow {
		@org.robolectric.annotation.Implementation
		@Override
		protected void getMemoryInfo(android.app.ActivityManager.MemoryInfo outInfo) {
			outInfo.availMem = 64L << 30;
			outInfo.totalMem = 64L << 30;
		}
	}
}
