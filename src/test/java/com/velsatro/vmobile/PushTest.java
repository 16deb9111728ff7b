/*
 * Robolectric tests of push notifications, from registering the device at sign-in to reading,
 * deleting and configuring messages and tapping an incoming notification. Each test signs in as
 * the student through the login form and then drives the screens as a user would, with clicks and
 * back presses. Results are checked against the stub server's state, read back over its mydevice
 * and mymessages endpoints with the session token. Screens load their data asynchronously, so the
 * helpers poll until a fragment, its view and its list adapter exist. The expected counts, names
 * and message ids come from the server's seed data.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsatro.vmobile.ui.CustomSurvey;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Splash;
import com.velsatro.vmobile.ui.Survey;
import com.velsatro.vmobile.ui.fragment.MoreItems;
import com.velsatro.vmobile.ui.fragment.Profile;
import com.velsatro.vmobile.ui.fragment.PushNotification;
import com.velsatro.vmobile.ui.fragment.PushNotificationList;
import com.velsatro.vmobile.ui.fragment.PushSettings;
import com.velsatro.vmobile.ui.widget.MenuButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

	/**
	 * Registration happens after sign-in without blocking it, so the test polls until the server
	 * returns a device record for the push token.
	 */
	@Test
	public void loginRegistersTheDeviceWithItsToken() throws Exception {
		// A new device record must carry the push token, the signed-in login and this build's
		// bundle id.
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		String token = VMApplication.getInstance().getPushHelper().getToken();
		assertNotNull(token);
		waitUntil(() -> myDevice(token) != null);
		JsonObject device = myDevice(token);
		assertEquals(token, device.get("TokenId").getAsString());
		assertEquals("aluno", device.get("UserIdentifier").getAsString());
		assertEquals(home.getString(R.string.bundle_id), device.get("BundleId").getAsString());
		// Home counts the unread messages on the More tab
		waitUntil(() -> badge(home) == 6);
	}

	@Test
	public void messagesByCategoryAreReadAndDeleted() throws Exception {
		// Covers both ways a message leaves the unread set: closing it with the positive button,
		// and deleting it with the negative one.
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		PushNotification categories = openNotifications(home);
		ListView list = (ListView) categories.getView().findViewById(R.id.notifications_list);
		// categories in id order, each with its unread count (Notas e Faltas has none unread)
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Notas e Faltas", texts(row(list, 0)).get(0));
		assertEquals(1, texts(row(list, 0)).size());
		assertEquals(java.util.Arrays.asList("Pesquisas", "2"), texts(row(list, 5)));
		assertEquals(java.util.Arrays.asList("Calendário Acadêmico", "1"), texts(row(list, 2)));
		waitUntil(() -> badge(home) == 6);

		// Avisos do Professor: opening the message and closing it marks it read
		PushNotificationList messages = openCategory(home, list, 4);
		ListView rows = (ListView) messages.getView().findViewById(R.id.notification_list_list);
		// Opening a row shows the message in a dialog. The positive button closes it, and the
		// server then flags message 5 as read, so the badge falls from 6 to 5.
		rows.performItemClick(row(rows, 0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("calculadora"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> message(5).get("Read").getAsBoolean());
		waitUntil(() -> badge(home) == 5);
		// Back rebuilds the categories fragment, which reloads its list. The test waits for all 6
		// rows before reading row 4, which now has only its name because its unread count is zero.
		home.onBackPressed();
		categories = waitShown(home, PushNotification.class);
		ListView again = (ListView) categories.getView().findViewById(R.id.notifications_list);
		waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 6);
		assertEquals(1, texts(row(again, 4)).size());

		// Calendário Acadêmico: deleting its only message removes it on the server
		messages = openCategory(home, again, 2);
		rows = (ListView) messages.getView().findViewById(R.id.notification_list_list);
		rows.performItemClick(row(rows, 0), 0, 0);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button deletes the message, so the server's list no longer has id 3.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> message(3) == null);
		// the emptied list goes back to the categories
		waitUntil(() -> shown(home) instanceof PushNotification);
	}

	@Test
	public void surveyMessageOpensTheSurveyAndIsMarkedRead() throws Exception {
		// Survey messages start the Survey activity instead of only showing text.
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		ListView categories = (ListView) openNotifications(home).getView().findViewById(R.id.notifications_list);
		PushNotificationList surveys = openCategory(home, categories, 5);
		ListView rows = (ListView) surveys.getView().findViewById(R.id.notification_list_list);
		assertEquals(3, rows.getAdapter().getCount());
		// Drains intents the app already started, so the one read after the click is the survey's
		// own.
		nextStarted(home);
		// newest first: the institutional survey (message 6) is the last row
		rows.performItemClick(row(rows, 2), 2, 2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("avaliação institucional"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent survey = nextStarted(home);
		assertEquals(Survey.class.getName(), survey.getComponent().getClassName());
		assertEquals("avaliacao-institucional-2025", survey.getStringExtra("survey_id"));
		// The survey host extra is the stub server's address, so it carries the port chosen for
		// this run.
		assertEquals("http://localhost:" + server.getPort() + "/pesquisa", survey.getStringExtra("survey_host"));
		waitUntil(() -> message(6).get("Read").getAsBoolean());
	}

	@Test
	public void settingsSwitchCategoriesAndSaveThem() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		PushSettings settings = openSettings(home);
		ListView list = (ListView) settings.getView().findViewById(R.id.push_settings_list);
		assertEquals(8, list.getAdapter().getCount());
		View material = row(list, 1);
		assertEquals("Material Didático", texts(material).get(0));
		CheckBox check = (CheckBox) material.findViewById(R.id.push_settings_item_check);
		assertTrue(check.isChecked());
		// The tap goes to the row's container rather than the checkbox itself; the container
		// toggles the check.
		material.findViewById(R.id.push_settings_item_container_check).performClick();
		settings.getView().findViewById(R.id.push_settings_btn_save).performClick();
		waitUntil(() -> shown(home) instanceof MoreItems);
		assertEquals(home.getString(R.string.save_categories_success), ShadowToast.getTextOfLatestToast());
		String token = VMApplication.getInstance().getPushHelper().getToken();
		assertFalse(category(myDevice(token), 2).get("Enabled").getAsBoolean());
		assertTrue(category(myDevice(token), 1).get("Enabled").getAsBoolean());

		ListView reread = (ListView) openSettings(home).getView().findViewById(R.id.push_settings_list);
		assertFalse(((CheckBox) row(reread, 1).findViewById(R.id.push_settings_item_check)).isChecked());
		assertTrue(((CheckBox) row(reread, 0).findViewById(R.id.push_settings_item_check)).isChecked());
	}

	@Test
	public void incomingSurveyPushOpensTheSurveyFromItsNotification() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		String token = VMApplication.getInstance().getPushHelper().getToken();
		waitUntil(() -> myDevice(token) != null && badge(home) == 6);
		JsonObject payload = JsonParser.parseString("{\"A\":\"PS\",\"Title\":\"Nova pesquisa\","
				+ "\"DataInicial\":\"2025-01-01T00:00:00\",\"DataFinal\":\"2099-01-01T00:00:00\","
				+ "\"P\":{\"RA\":\"aluno\",\"IdPesquisa\":\"avaliacao-institucional-2025\",\"Host\":\"http://localhost:"
				+ server.getPort() + "/pesquisa\"}}").getAsJsonObject();
		// The server's answer includes the message Id, used later to check its read flag. Passing
		// that JSON to deliverPush stands in for the push arriving on the device.
		JsonObject push = sendPush(token, 7, "Responda a nova pesquisa.", payload);
		int id = push.get("Id").getAsInt();

		VMApplication.getInstance().getPushHelper().deliverPush(push.toString());
		idle();
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Responda a nova pesquisa.", shadowOf(notification).getContentText().toString());
		// A delivered push raises the unread count from 6 to 7.
		assertEquals(7, badge(home));

		// tapping the notification: Splash, then Home with the flag, then the survey
		Home second = tap(notification);
		assertTrue(second.getIntent().getBooleanExtra("should_process_notifiction", false));
		Intent survey = nextStarted(second);
		assertEquals(Survey.class.getName(), survey.getComponent().getClassName());
		assertEquals("avaliacao-institucional-2025", survey.getStringExtra("survey_id"));
		// marked read on the server, and consumePush takes the notification away
		waitUntil(() -> message(id).get("Read").getAsBoolean());
		waitUntil(() -> shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void pushWithAFormAddressOpensTheCustomSurvey() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		String token = VMApplication.getInstance().getPushHelper().getToken();
		waitUntil(() -> myDevice(token) != null);
		JsonObject payload = JsonParser.parseString("{\"A\":\"AL\",\"Title\":\"Formulário\",\"P\":{\"RA\":\"aluno\","
				+ "\"URL\":\"http://localhost:" + server.getPort() + "/pesquisa/formulario/semana-cultural-2025\"}}").getAsJsonObject();
		VMApplication.getInstance().getPushHelper().deliverPush(sendPush(token, 7, "Responda o formulário.", payload).toString());
		idle();
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent next = nextStarted(tap(shadowOf(manager).getAllNotifications().get(0)));
		assertEquals(CustomSurvey.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("custon_survey_parameters").contains("semana-cultural-2025"));
	}

	@Test
	public void pushForAnotherUserIsIgnored() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		String token = VMApplication.getInstance().getPushHelper().getToken();
		waitUntil(() -> myDevice(token) != null && badge(home) == 6);
		JsonObject payload = JsonParser.parseString("{\"A\":\"AL\",\"Title\":\"Aviso\",\"P\":{\"RA\":\"outro\"}}").getAsJsonObject();
		VMApplication.getInstance().getPushHelper().deliverPush(sendPush(token, 4, "Aviso para outro.", payload).toString());
		idle();
		assertEquals(6, badge(home));
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Home second = tap(shadowOf(manager).getAllNotifications().get(0));
		idle();
		assertNull(nextStarted(second));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || !dialog.isShowing());
	}

	// --- navigation as a user does it

	private static PushNotification openNotifications(Home home) {
		// Opens the notifications section from the More tab and returns once the fragment has a
		// view and its list has an adapter.
		openFromMore(home, R.id.more_items_notifications_container);
		PushNotification f = waitShown(home, PushNotification.class);
		ListView list = (ListView) f.getView().findViewById(R.id.notifications_list);
		waitUntil(() -> list.getAdapter() != null);
		return f;
	}

	private static PushNotificationList openCategory(Home home, ListView categories, int position) {
		// The position doubles as the item id, which is what a plain ListView row click passes.
		categories.performItemClick(row(categories, position), position, position);
		PushNotificationList f = waitShown(home, PushNotificationList.class);
		ListView list = (ListView) f.getView().findViewById(R.id.notification_list_list);
		waitUntil(() -> list.getAdapter() != null);
		return f;
	}

	private static PushSettings openSettings(Home home) {
		// Row 1 of the profile list opens the push settings. The wait for more than one row makes
		// sure that row exists before it is clicked.
		openFromMore(home, R.id.more_items_profile_container);
		Profile profile = waitShown(home, Profile.class);
		ListView list = (ListView) profile.getView().findViewById(R.id.profile_info_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(row(list, 1), 1, 1);
		PushSettings f = waitShown(home, PushSettings.class);
		ListView settings = (ListView) f.getView().findViewById(R.id.push_settings_list);
		waitUntil(() -> settings.getAdapter() != null);
		return f;
	}

	/** Taps a notification: its intent starts Splash, which opens Home. */
	private static Home tap(Notification notification) {
		// The saved intent inside the notification's PendingIntent is what Android would fire on a
		// tap. It must target Splash, so Splash runs first and then forwards to Home.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
		Splash splash = launch(Splash.class, intent);
		// A one-element array lets the lambda hand back the Home it launches, since a lambda
		// cannot assign a local variable.
		Home[] home = new Home[1];
		// Polls until Splash has started an activity, then launches that intent as Home.
		waitUntil(() -> {
			Intent next = nextStarted(splash);
			if (next == null)
				return false;
			assertEquals(Home.class.getName(), next.getComponent().getClassName());
			home[0] = launch(Home.class, next);
			return true;
		});
		return home[0];
	}

	private static <T> T waitShown(Home home, Class<T> type) {
		// Both the type and a non-null view are required, because a fragment can be shown before
		// its view has been created.
		waitUntil(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
		return type.cast(shown(home));
	}

	private static int badge(Home home) {
		// The badge on the More button holds the unread message count that Home shows.
		return ((MenuButton) home.findViewById(R.id.home_btn_more)).getBadgeValue();
	}

	// --- the server's state, read through its endpoints

	private JsonObject myDevice(String token) throws Exception {
		String bundle = VMApplication.getInstance().getString(R.string.bundle_id);
		// The device is looked up by bundle id and push token, authorized with the session token.
		// A null result from http means the server had no record, and it is passed on as null.
		JsonElement e = http("GET", "/vpnservice.svc/mydevice?bundle=" + bundle + "&token=" + token, session().getUserCredentials().getToken(), null);
		return e == null ? null : e.getAsJsonObject();
	}

	private static JsonObject category(JsonObject device, int id) {
		// Linear search of the device's Categories by PushCategoryId, returning null when the id
		// is absent.
		for (JsonElement e : device.getAsJsonArray("Categories"))
			if (e.getAsJsonObject().get("PushCategoryId").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** The signed-in user's message with this id, or null when the server has none. */
	private JsonObject message(int id) throws Exception {
		// Lists every message for the device's push token and searches for the id. An empty list
		// or an unknown id both give null.
		JsonArray all = http("GET", "/vpnservice.svc/mymessages?token=" + VMApplication.getInstance().getPushHelper().getToken(),
				session().getUserCredentials().getToken(), null).getAsJsonArray();
		for (JsonElement e : all)
			if (e.getAsJsonObject().get("Id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** The school's side sending a push to the student's device; answers the PushMessage. */
	private JsonObject sendPush(String token, int category, String alert, JsonObject payload) throws Exception {
		// UserIdentifier is fixed to the student login, so these pushes target only that user's
		// registration under the current push token and bundle id.
		JsonObject body = new JsonObject();
		body.addProperty("UserIdentifier", "aluno");
		body.addProperty("UserIdentifierType", 2);
		body.addProperty("TokenId", token);
		body.addProperty("BundleId", VMApplication.getInstance().getString(R.string.bundle_id));
		body.addProperty("PushCategoryId", category);
		body.addProperty("Alert", alert);
		body.add("Payload", payload);
		return http("POST", "/vpnservice.svc/sendpush", session().getUserCredentials().getToken(), body.toString()).getAsJsonObject();
	}
}
