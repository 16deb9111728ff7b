/*
 * Robolectric tests that sign in against the stub server through the AppTest helpers and check the
 * profile, the wallet, the surveys, teacher tracking and More's entries that open web pages or
 * other apps. Each test checks both what the screen shows and, where data is written, what the
 * server returns when asked with the session token through get. Helpers build on each other: more
 * signs in and switches Home to More, openSurvey goes through openPesquisasMessage, and tick goes
 * through optionCheck. PostRecordingWebView replaces WebView.postUrl only in tests whose @Config
 * names it, and posted reads its recorded fields.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.ui.CustomSurvey;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.Survey;
import com.velsatro.vmobile.ui.WalletActivity;
import com.velsatro.vmobile.ui.fragment.ExternalWebAccess1;
import com.velsatro.vmobile.ui.fragment.Profile;
import com.velsatro.vmobile.ui.fragment.TeacherTrackingRecordFragment;
import com.velsatro.vmobile.ui.fragment.WalletFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** Profile, wallet, survey, teacher tracking and the More entries that open other screens. */
public class ProfileTest extends AppTest {

	/** Robolectric's WebView keeps no postUrl: this one keeps the last address and body posted. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends org.robolectric.shadows.ShadowWebView {
		/**
		 * Package-private so tests can read them directly; both stay null until the page posts,
		 * and each post overwrites the previous one.
		 */
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// Decoded as UTF-8 so a form body can be compared as text, for example
			// "usuario=aluno&senha=aluno123".
			postedData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	/** The shadow of the WebView of the external web access that Home shows. */
	private static PostRecordingWebView posted(Home home) {
		// Both conditions are needed: the fragment can already be shown while getView still
		// returns null, and findViewById would then have nothing to search.
		waitUntil(() -> shown(home) instanceof ExternalWebAccess1 && shown(home).getView() != null);
		return Shadow.extract(shown(home).getView().findViewById(R.id.webView));
	}

	/**
	 * Signs in on the given tab and switches Home to More, so that More's entries are in
	 * shown(home).getView(); idle lets the fragment switch complete before the caller looks.
	 */
	private static Home more(String login, String password, int tab) {
		Home home = signIn(tab, login, password);
		home.findViewById(R.id.home_btn_more).performClick();
		idle();
		return home;
	}

	/** GET of an endpoint with the signed-in user's token. */
	private static String get(String path) throws Exception {
		// The request goes to the same host the app uses, so it reaches the stub server on
		// whatever port it runs.
		HttpURLConnection c = (HttpURLConnection) new URL(VMApplication.getInstance().getApiHost() + path).openConnection();
		// Sends the session token in the "tk" header, so a user must be signed in before this
		// helper is called.
		c.setRequestProperty("tk", session().getUserCredentials().getToken());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter matches only the start of input, so next returns the whole body
			// in one piece; an empty body makes Scanner.next throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void profileShowsTheUserAndUploadsACroppedPhoto() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_profile_container);
		waitUntil(() -> shown(home) instanceof Profile && shown(home).getView() != null
				&& texts(shown(home).getView()).contains("Ana Clara Souza"));
		// Before the upload the profile points at the default photo path; the later wait uses its
		// disappearance as the sign that the upload reached the server.
		assertTrue(get("/api/user/profile?l=2&photoSource=Feed").contains("/api/photo/aluno/system"));

		// the photo button, then "Galeria" in the chooser
		shown(home).getView().findViewById(R.id.profile_info_list_item_button_photo).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Index 1 is the chooser's second item.
		shadowOf(chooser).clickOnItem(1);
		// The fragment starts an ACTION_CHOOSER for its result, and that same intent must be
		// passed back to receiveResult below.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

		// A real 40x30 PNG in the cache directory gives the crop screen an image it can decode,
		// returned as a file Uri the way a gallery answers.
		File picked = new File(home.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// the crop screen crops and answers; the fragment then uploads the crop
		Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		// The crop activity's class is read from the intent's component, so the test launches
		// whatever screen the fragment chose.
		Activity crop = launch(Class.forName(cropIntent.getComponent().getClassName()).asSubclass(Activity.class), cropIntent);
		// The failure message carries the crop_image_result_error extra, so a failed crop reports
		// its cause rather than just a wrong result code.
		assertEquals(String.valueOf(shadowOf(crop).getResultIntent().getExtras().get("crop_image_result_error")), Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		// The upload runs in the background, so the test waits on the server's profile rather than
		// on the screen.
		waitUntil(() -> !get("/api/user/profile?l=2&photoSource=Feed").contains("/api/photo/aluno/system"));
		// Extracts the string value of the JSON field UserPhoto from the profile body.
		String photo = get("/api/user/profile?l=2&photoSource=Feed").replaceAll(".*\"UserPhoto\":\"([^\"]*)\".*", "$1");
		HttpURLConnection c = (HttpURLConnection) new URL(photo).openConnection();
		// A 200 from the photo's own address shows the uploaded image is actually served, not just
		// referenced.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void walletShowsTheStudentAndItsQrFromMoreAndFromLogin() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_wallet);
		idle();
		assertTrue(shown(home) instanceof WalletFragment);
		View wallet = shown(home).getView();
		// The wallet line joins the student's registration and name with " - ".
		assertTrue(texts(wallet).toString(), texts(wallet).contains("20230001 - Ana Clara Souza"));
		// A BitmapDrawable in qrImage shows the QR code was rendered into a bitmap instead of the
		// view being left empty.
		assertTrue(((ImageView) wallet.findViewById(R.id.qrImage)).getDrawable() instanceof BitmapDrawable);

		// signed out, Login offers the wallet of the saved session
		openFromMore(home, R.id.more_items_logoff_container);
		// Logoff first starts intents without a component (the permission requests); those are
		// dropped until the Login intent is next.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		while (shadowOf(home).peekNextStartedActivity() != null && shadowOf(home).peekNextStartedActivity().getComponent() == null)
			shadowOf(home).getNextStartedActivity(); // the permission requests
		// Waits again because Login may be started only after the permission requests.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Login login = (Login) followStarted(home);
		// Visible only because the saved session is a student's; aTeachersSessionOffersNoWallet
		// checks the opposite case.
		assertEquals(View.VISIBLE, login.findViewById(R.id.ivWallet).getVisibility());
		login.findViewById(R.id.ivWallet).performClick();
		// The wallet opened from Login has no live Home, so it draws the same card from the saved
		// session.
		WalletActivity card = (WalletActivity) followStarted(login);
		assertTrue(texts(card.getWindow().getDecorView()).toString(),
				texts(card.getWindow().getDecorView()).contains("20230001 - Ana Clara Souza"));
		assertTrue(((ImageView) card.findViewById(R.id.qrImage)).getDrawable() instanceof BitmapDrawable);
	}

	/** Opens a message of the "Pesquisas" messages with the dialog's "Abrir", as Home does from the list. */
	private static Home openPesquisasMessage(String title) {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_notifications_container);
		// The notifications screen loads its categories asynchronously, so the wait precedes the
		// click on "Pesquisas".
		waitUntil(() -> shown(home).getView() != null && texts(shown(home).getView()).contains("Pesquisas"));
		click((ListView) shown(home).getView().findViewById(R.id.notifications_list), "Pesquisas");
		// The message list of the category also loads asynchronously before the title can be
		// clicked.
		waitUntil(() -> shown(home).getView() != null && texts(shown(home).getView()).contains(title));
		click((ListView) shown(home).getView().findViewById(R.id.notification_list_list), title);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets the positive button's action start the next screen before the caller follows
		// it.
		idle();
		return home;
	}

	/** Opens the survey invitation of the "Pesquisas" messages, as Home does from the list. */
	private static Survey openSurvey() {
		// The title on the survey screen comes from the loaded survey, so its capitalisation
		// differs from the message title used to open it.
		Survey survey = (Survey) followStarted(openPesquisasMessage("Avaliação institucional 2025"));
		// The enter button is enabled only once the survey has loaded, so waiting on it prevents
		// clicking before the questionnaires exist.
		waitUntil(() -> ((Button) survey.findViewById(R.id.survey_btn_enter)).isEnabled()
				&& texts(survey.getWindow().getDecorView()).toString().contains("Avaliação Institucional 2025"));
		return survey;
	}

	private static void click(ListView list, String text) {
		int i = positionOf(list, text);
		// Passes the row view, its position and the adapter's id, the same arguments a user's tap
		// delivers to the list's item listener.
		list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
		idle();
	}

	@Test
	public void surveyCatchesAnUnansweredRequiredQuestion() {
		Survey survey = openSurvey();
		survey.findViewById(R.id.survey_btn_enter).performClick();
		idle();
		ListView questionaries = survey.findViewById(R.id.survey_questionaries_list);
		// The teachers' questionnaire is opened and left unanswered, so the next button meets a
		// required question with no answer.
		click(questionaries, "Avaliação dos professores");
		survey.findViewById(R.id.survey_btn_next).performClick();
		idle();
		// With the default resources the message is final: no button is expected to let the user
		// continue.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Existem questões obrigatórias não respondidas."));
	}

	/** A save that fails on the way to the next teacher says so. */
	@Test
	public void aFailedSaveOnTheWayToTheNextTeacherIsShown() {
		Survey survey = openSurvey();
		survey.findViewById(R.id.survey_btn_enter).performClick();
		idle();
		click((ListView) survey.findViewById(R.id.survey_questionaries_list), "Avaliação dos professores");
		ListView answers = survey.findViewById(R.id.survey_answers_list);
		// Both ticks answer the first teacher's questions, so the failure below comes from the
		// save itself and not from a missing answer.
		tick(answers, "Concordo");
		tick(answers, "Quadro");
		// Stopping the server before "next" makes the save request fail.
		server.stop();
		survey.findViewById(R.id.survey_btn_next).performClick();
		// Both conditions must hold together: the screen still moves on to the next teacher and
		// the save error is shown in a dialog.
		waitUntil(() -> texts(survey.getWindow().getDecorView()).contains("Fernanda Dias - Língua Portuguesa")
				&& ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ocorreu um erro ao tentar salvar esta pesquisa."));
	}

	/** In the mcc002 resources an unanswered required question may pass after a confirmation. */
	@Test
	@Config(qualifiers = "mcc002")
	public void aConfirmationLetsAnUnansweredRequiredQuestionPass() {
		Survey survey = openSurvey();
		survey.findViewById(R.id.survey_btn_enter).performClick();
		idle();
		click((ListView) survey.findViewById(R.id.survey_questionaries_list), "Avaliação dos professores");
		// The first teacher is shown before anything is answered.
		assertTrue(texts(survey.getWindow().getDecorView()).contains("Carlos Mendes - Matemática"));
		survey.findViewById(R.id.survey_btn_next).performClick();
		idle();
		android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The text is compared exactly, including its trailing space, as it comes from the mcc002
		// resources.
		assertEquals("Existem questões obrigatórias não respondidas. Deseja proseguir ? ", message(confirm));
		// Accepting the confirmation moves on without answers.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(texts(survey.getWindow().getDecorView()).contains("Fernanda Dias - Língua Portuguesa"));

		// past the last teacher the confirmation saves the questionnaire
		survey.findViewById(R.id.survey_btn_next).performClick();
		// On the last teacher "next" asks the same confirmation, and accepting it saves the whole
		// questionnaire.
		idle();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Pesquisa salva."));
	}

	/** Ticks the option with this text in the survey's answer list. */
	private static void tick(ListView answers, String option) {
		optionCheck(answers, option).performClick();
		// idle lets the check box's listener update the answers before the next tick or the save.
		idle();
	}

	/** The check box of an option, the answer list scrolled to its question as the user does. */
	private static CheckBox optionCheck(ListView answers, String option) {
		// A ListView only creates views for rows on screen, so each position is scrolled into view
		// before the visible rows are searched.
		for (int i = 0; i < answers.getAdapter().getCount(); i++) {
			answers.setSelection(i);
			idle();
			// The option row must also contain a check box, which excludes a matching label that
			// is not an answer option; equals rather than contains keeps "Ótima" apart from
			// "Ótimos".
			View description = find(answers, v -> v.getId() == R.id.survey_answer_option_description
					&& option.equals(((TextView) v).getText().toString())
					&& ((View) v.getParent()).findViewById(R.id.survey_answer_check_option) != null);
			if (description != null)
				return ((View) description.getParent()).findViewById(R.id.survey_answer_check_option);
		}
		// The error lists the list's visible texts to show which options were available.
		throw new AssertionError(option + " not in " + texts(answers));
	}

	@Test
	public void surveyAnswersAreSentAndShownWhenReopened() {
		Survey survey = openSurvey();
		survey.findViewById(R.id.survey_btn_enter).performClick();
		idle();
		click((ListView) survey.findViewById(R.id.survey_questionaries_list), "Infraestrutura da escola");
		ListView answers = survey.findViewById(R.id.survey_answers_list);
		tick(answers, "Ruim");
		tick(answers, "Ótima"); // one answer only: "Ruim" is unticked
		// Ticking "Regulares" as well makes the reopened survey show a second question's answer.
		tick(answers, "Regulares");
		survey.findViewById(R.id.survey_btn_next).performClick();
		// The save happens on the last "next"; its dialog confirms that the server accepted it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Pesquisa salva."));

		// the server's survey now carries the answers: reopened, the questionnaire shows them ticked
		Survey again = launch(Survey.class, survey.getIntent());
		waitUntil(() -> ((Button) again.findViewById(R.id.survey_btn_enter)).isEnabled());
		again.findViewById(R.id.survey_btn_enter).performClick();
		idle();
		click((ListView) again.findViewById(R.id.survey_questionaries_list), "Infraestrutura da escola");
		ListView shownAgain = again.findViewById(R.id.survey_answers_list);
		assertTrue(optionCheck(shownAgain, "Ótima").isChecked());
		assertFalse(optionCheck(shownAgain, "Ruim").isChecked());
		assertTrue(optionCheck(shownAgain, "Regulares").isChecked());
		// "Ótimos" was never ticked, so it must come back unchecked.
		assertFalse(optionCheck(shownAgain, "Ótimos").isChecked());
	}

	@Test
	public void customSurveyMessageOpensItsPage() {
		Home home = openPesquisasMessage("Pesquisa da semana cultural");
		CustomSurvey page = (CustomSurvey) followStarted(home);
		WebView web = page.findViewById(R.id.custom_survey_webview);
		// The page address is the API host plus the survey form path.
		assertEquals(VMApplication.getInstance().getApiHost() + "/pesquisa/formulario/semana-cultural-2025", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void teacherTrackingShowsThePositionAndRecordsIt() throws Exception {
		Home home = more("professor", "prof123", R.id.buttonProfessor);
		// Location permission is granted and a fix simulated before the screen opens, so the
		// fragment can show the position as soon as it starts.
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-23.55052);
		here.setLongitude(-46.633308);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		shown(home).getView().findViewById(R.id.more_items_teacher_tracking_record_container).performClick();
		waitUntil(() -> shown(home) instanceof TeacherTrackingRecordFragment && shown(home).getView() != null
				&& texts(shown(home).getView()).contains("Mapa: -23.550520, -46.633308 (zoom 18)"));
		shown(home).getView().findViewById(R.id.te_btn_tracking_register).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Batida registrada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

		String records = get("/api/teacher/tracking?l=3");
		// The server stores the coordinates as sent, so its JSON shows -23.55052 and -46.633308
		// unchanged.
		assertTrue(records, records.contains("\"Latitude\":-23.55052,\"Longitude\":-46.633308"));
	}

	@Test
	public void moreOpensTheLibrarySignedInThroughItsApi() {
		Home home = more("aluno", "aluno123", R.id.buttonAluno);
		View more = shown(home).getView();
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_items_library_web_container).getVisibility());
		more.findViewById(R.id.more_items_library_web_container).performClick();
		idle();
		WebView web = shown(home).getView().findViewById(R.id.webView);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Only the host prefix is checked, since the rest of the address is built through the
		// library's API.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(VMApplication.getInstance().getApiHost()));
		assertEquals("Minha Biblioteca", text(shown(home).getView(), R.id.search_title));
	}

	/** More's web entries (Pearson, careers, events, courses, contact us) open their pages under their own titles. */
	@Test
	public void webEntriesOpenTheirPagesUnderTheirTitles() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		// Each row holds the More entry's view id, the expected page title and the path expected
		// after the API host.
		Object[][] entries = {
				{R.id.more_items_library_pearson_container, "Biblioteca Pearson", "/web/library-pearson"},
				{R.id.more_items_unifaa_careers_web_container, "Carreiras", "/web/careers"},
				{R.id.more_items_unifaa_events_web_container, "Eventos", "/web/events"},
				{R.id.more_items_unifaa_courses_web_access_container, "Cursos", "/web/courses"},
				{R.id.more_items_contact_us_container, "Fale conosco", "/web/contact-us"}};
		for (Object[] entry : entries) {
			openFromMore(home, (Integer) entry[0]);
			waitUntil(() -> shown(home) instanceof ExternalWebAccess1 && shown(home).getView() != null);
			View page = shown(home).getView();
			assertEquals(entry[1], text(page, R.id.search_title));
			assertEquals(VMApplication.getInstance().getApiHost() + entry[2], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
			// Back returns to More, so the next row starts from the same screen.
			home.onBackPressed();
			idle();
		}
	}

	/** In the mcc003 resources the web access is a tab of Home instead of More's entry. */
	@Test
	@Config(qualifiers = "mcc003", shadows = PostRecordingWebView.class)
	public void webAccessAsATabOfHomePostsTheSessionToken() {
		Home home = more("aluno", "aluno123", R.id.buttonAluno);
		// The mcc003 resources hide More's web access entry, since the tab replaces it.
		assertEquals(View.GONE, shown(home).getView().findViewById(R.id.more_items_web_access_container).getVisibility());
		home.findViewById(R.id.home_btn_web_acces).performClick();
		PostRecordingWebView web = posted(home);
		assertTrue(home.findViewById(R.id.home_btn_web_acces).isSelected());
		// The tab posts to the address in the external_web_access_url_1 string.
		assertEquals(home.getString(R.string.external_web_access_url_1), web.postedUrl);
	}

	/** In the mcc002 resources More's web access entry shows the Moodle icon. */
	@Test
	@Config(qualifiers = "mcc002")
	public void moodleSchoolsShowTheMoodleIconOnTheWebAccess() {
		Home home = more("aluno", "aluno123", R.id.buttonAluno);
		View entry = shown(home).getView().findViewById(R.id.more_items_web_access_container);
		assertEquals(View.VISIBLE, entry.getVisibility());
		// getCreatedFromResId shows which drawable resource the icon was loaded from.
		assertEquals(R.drawable.moodle, shadowOf(((ImageView) entry.findViewById(R.id.ico_web)).getDrawable()).getCreatedFromResId());
	}

	/** The wallet is the student's card: neither a teacher's More nor Login after a teacher's session offers it. */
	@Test
	public void aTeachersSessionOffersNoWallet() {
		Home home = more("professor", "prof123", R.id.buttonProfessor);
		// A teacher's More hides the wallet entry.
		assertEquals(View.GONE, shown(home).getView().findViewById(R.id.more_items_wallet).getVisibility());
		shown(home).getView().findViewById(R.id.more_items_logoff_container).performClick();
		waitUntil(home::isFinishing);
		// After logoff a fresh start lands on Login, which reads the saved teacher session and so
		// hides the wallet.
		Login login = (Login) restartApp();
		assertEquals(View.GONE, login.findViewById(R.id.ivWallet).getVisibility());
	}

	@Test
	public void moreOpensTheCustomSurveyPage() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_survey_container);
		idle();
		assertTrue(shown(home) instanceof ExternalWebAccess1);
		WebView web = shown(home).getView().findViewById(R.id.webView);
		// Only the end of the address is checked, as the host in front of it varies with the
		// server's port.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/web/survey?document=11122233344"));
	}

	@Test
	public void moodleWithoutItsAppOpensTheStorePage() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_moodle_access_container);
		idle();
		// No Moodle app is registered with the package manager here, so the entry starts a view of
		// the store page naming the Moodle package.
		Intent store = shadowOf(home).getNextStartedActivity();
		assertNotNull(store);
		assertTrue(store.getDataString(), store.getDataString().contains("com.moodle.moodlemobile"));
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void moreWebAccessPostsTheSessionTokenToTheLms() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_web_access_container);
		// the AVA credentials first (Vm-LmsAuthRequired)
		answerAdditionalAuth("aluno", "ava2025");
		PostRecordingWebView web = posted(home);
		assertEquals(home.getString(R.string.external_web_access_url_1), web.postedUrl);
		// The body is the form field token with "Verga " followed by the session token.
		assertEquals("token=Verga " + session().getUserCredentials().getToken(), web.postedData);
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void moodlePayloadPostsTheSessionTokenToItsPage() {
		Home home = more("aluno", "aluno123", R.id.buttonAluno);
		View entry = shown(home).getView().findViewById(R.id.more_items_external_web_access_payload_container);
		assertTrue(texts(entry).contains("Moodle da escola"));
		entry.performClick();
		PostRecordingWebView web = posted(home);
		assertTrue(texts(shown(home).getView()).contains("Moodle da escola"));
		assertEquals(VMApplication.getInstance().getApiHost() + "/web/lms", web.postedUrl);
		// The same token body as the web access entry, posted to the payload's own page.
		assertEquals("token=Verga " + session().getUserCredentials().getToken(), web.postedData);
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void autoLoginPayloadPostsTheUsersLoginForm() {
		Home home = more("aluno", "aluno123", R.id.buttonAluno);
		View entry = shown(home).getView().findViewById(R.id.more_items_external_web_access_payload2_container);
		assertTrue(texts(entry).contains("Portal institucional"));
		entry.performClick();
		PostRecordingWebView web = posted(home);
		assertEquals(VMApplication.getInstance().getApiHost() + "/web/institutional", web.postedUrl);
		// This payload posts the user's own login and password as a form instead of the session
		// token.
		assertEquals("usuario=aluno&senha=aluno123", web.postedData);
	}

	@Test
	public void moodleAppOpensSignedInWithTheMoodleToken() {
		Home home = more("aluno", "aluno123", R.id.buttonAluno);
		ComponentName moodle = new ComponentName("com.moodle.moodlemobile", "com.moodle.moodlemobile.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity for the Moodle package makes the app find it installed
		// and open it instead of the store page.
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(moodle);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(moodle, launcher);

		shown(home).getView().findViewById(R.id.more_items_moodle_access_container).performClick();
		waitUntil(() -> {
			// Intents that are not ACTION_VIEW are the permission requests and are dropped until
			// the view intent is next.
			while (shadowOf(home).peekNextStartedActivity() != null && !Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction()))
				shadowOf(home).getNextStartedActivity(); // the permission requests
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		String uri = shadowOf(home).getNextStartedActivity().getDataString();
		// The URI uses the moodlemobile scheme, the user's login, the stub server's Moodle site on
		// localhost with any port, and a token of word characters.
		assertTrue(uri, uri.matches("moodlemobile://aluno@http://localhost:\\d+/moodle/\\?token=\\w+"));
	}
}
