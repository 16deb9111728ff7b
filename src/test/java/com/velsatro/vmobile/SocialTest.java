/*
 * Robolectric tests that drive the student's social screens (the feed, its likes, comments, shares
 * and media, and the chat rooms and messages) and check both the views and what the server then
 * holds. Each test signs in, opens a screen by clicking through Home, then polls with waitUntil
 * until the list adapter is loaded, because loads and sends finish off the main thread. Server
 * checks go through json() under the session token. Chat tests also take a professor token to act
 * as the other party, and roomsComePageByPage edits the server's store before any screen opens.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.TubePlayer;
import com.velsatro.vmobile.ui.fragment.FeedComments;
import com.velsatro.vmobile.ui.fragment.FeedLikes;
import com.velsatro.vmobile.ui.fragment.UserFeeds;
import com.velsatro.vmobile.ui.fragment.chat.ChatMessages;
import com.velsatro.vmobile.ui.fragment.chat.ChatRooms;
import com.velsatro.vmobile.ui.widget.EmojiView;
import com.velsatro.vmobile.util.ChatDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sign-in, waiting, idling and row and text lookups come from the superclass; they are called
 * unqualified here.
 */
public class SocialTest extends AppTest {

	// ---------------------------------------------------------------- helpers

	/** Signs aluno in and opens the feed through Home's feed button. */
	private static Home openFeeds() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		home.findViewById(R.id.home_btn_user_feeds).performClick();
		// Both conditions are needed: the fragment appears before its feed call returns, and row
		// lookups on a list with no adapter would fail.
		waitUntil(() -> shown(home) instanceof UserFeeds && list(home, R.id.user_feeds_list).getAdapter() != null);
		return home;
	}

	private static ListView list(Home home, int id) {
		// Looks the id up in whichever fragment is on top, so call it again after each navigation
		// instead of keeping an old ListView.
		return (ListView) shown(home).getView().findViewById(id);
	}

	/** The position of the feed row that shows a title. */
	private static int feedRow(Home home, String title) {
		// Finding the row by title keeps tests working if the order of posts changes.
		return positionOf(list(home, R.id.user_feeds_list), title);
	}

	/** The stub server's answer to a call under a session token, which must be a JSON object sent with 200. */
	private JsonObject json(String method, String path, String token, String body) throws Exception {
		JsonElement answer = http(method, path, token, body);
		// A null answer is how http reports a status other than 200; it fails the test here, not
		// later with a NullPointerException.
		if (answer == null)
			throw new AssertionError(method + " " + path + " not answered with 200");
		return answer.getAsJsonObject();
	}

	private JsonObject alunoFeed(int id) throws Exception {
		String tk = session().getUserCredentials().getToken();
		// Only the first page returned is scanned, so the id must be a post on that page;
		// otherwise the AssertionError below is thrown.
		for (JsonElement e : json("GET", "/api/feed?l=2", tk, null).getAsJsonArray("Feeds"))
			if (e.getAsJsonObject().get("Id").getAsInt() == id)
				return e.getAsJsonObject();
		throw new AssertionError("no feed " + id);
	}

	// ---------------------------------------------------------------- feeds

	@Test
	public void feedShowsTheStudentsPostsNewestFirstWithTheirCounts() {
		Home home = openFeeds();
		ListView list = list(home, R.id.user_feeds_list);
		List<String> titles = new ArrayList<>();
		// Only rows the adapter already holds are read, which is the first page; the test's
		// expectation depends on that.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(text(row(list, i), R.id.list_user_feeds_title));
		// the parents' meeting is for teachers and parents only; the oldest post is on the next page
		assertEquals(Arrays.asList("Horário de atendimento da secretaria", "Olimpíada de Matemática",
				"Aula de revisão: funções do 2º grau", "Feira de Ciências 2025", "Calendário de provas do 1º bimestre"), titles);
		// Index 3 is the science fair in the expected order above.
		View fair = row(list, 3);
		assertEquals("3 curtidas", text(fair, R.id.list_user_feeds_like_text));
		assertEquals("2 comentários", text(fair, R.id.list_user_feeds_comment_text));
		// One like uses the singular form and zero comments the plural, so both forms are checked.
		assertEquals("1 curtida", text(row(list, 1), R.id.list_user_feeds_like_text));
		assertEquals("0 comentários", text(row(list, 0), R.id.list_user_feeds_comment_text));
	}

	@Test
	public void likeAndUnlikeChangeTheCountOnScreenAndOnTheServer() throws Exception {
		Home home = openFeeds();
		View olympiad = row(list(home, R.id.user_feeds_list), feedRow(home, "Olimpíada de Matemática"));
		View like = olympiad.findViewById(R.id.list_user_feeds_like_button);

		// The screen count changes at once and is asserted without waiting. The server is updated
		// later, hence waitUntil. Post 6 goes from 1 like to 2, and the second click takes it back
		// to 1.
		like.performClick();
		assertEquals("2 curtidas", text(olympiad, R.id.list_user_feeds_like_text));
		waitUntil(() -> alunoFeed(6).get("TotalLikes").getAsInt() == 2);
		assertTrue(alunoFeed(6).get("UserLiked").getAsBoolean());

		like.performClick();
		assertEquals("1 curtida", text(olympiad, R.id.list_user_feeds_like_text));
		waitUntil(() -> alunoFeed(6).get("TotalLikes").getAsInt() == 1);
	}

	@Test
	public void likesTextOpensTheListOfWhoLiked() {
		Home home = openFeeds();
		row(list(home, R.id.user_feeds_list), feedRow(home, "Feira de Ciências 2025"))
				.findViewById(R.id.list_user_feeds_like_text).performClick();
		idle();
		assertTrue(shown(home) instanceof FeedLikes);
		View likes = shown(home).getView();
		// The title repeats the count from the feed row, and the list below must hold that many
		// likers.
		assertEquals("3 curtidas", text(likes, R.id.like_nav_bar_title));
		waitUntil(() -> list(home, R.id.likes_list).getAdapter() != null);
		assertEquals(3, list(home, R.id.likes_list).getAdapter().getCount());
	}

	@Test
	public void likesOfAPostNobodyLikedDoNotOpen() {
		Home home = openFeeds();
		row(list(home, R.id.user_feeds_list), feedRow(home, "Horário de atendimento da secretaria"))
				.findViewById(R.id.list_user_feeds_like_text).performClick();
		idle();
		// Still on the feed: with zero likes the tap does not open FeedLikes.
		assertTrue(shown(home) instanceof UserFeeds);
	}

	/** Opens the comments of the science fair post and waits for them. */
	private static Home openFairComments() {
		Home home = openFeeds();
		row(list(home, R.id.user_feeds_list), feedRow(home, "Feira de Ciências 2025"))
				.findViewById(R.id.list_user_feeds_comment_text).performClick();
		idle();
		assertTrue(shown(home) instanceof FeedComments);
		// Three rows are the post itself at row 0 plus its two seeded comments; row 0 carries the
		// counters, as the assertion on it further down shows.
		waitUntil(() -> list(home, R.id.feed_comments_list).getAdapter().getCount() == 3);
		return home;
	}

	@Test
	public void commentsAreReadAndOneIsAdded() throws Exception {
		Home home = openFairComments();
		ListView list = list(home, R.id.feed_comments_list);
		assertTrue(texts(row(list, 1)).contains("Foi muito legal apresentar o nosso projeto!"));
		assertTrue(texts(row(list, 2)).contains("Parabéns pela dedicação, turma."));

		View screen = shown(home).getView();
		((EditText) screen.findViewById(R.id.feed_comments_edit)).setText("Quando será a próxima feira?");
		screen.findViewById(R.id.feed_comments_send).performClick();
		// Four rows means the header plus three comments.
		waitUntil(() -> list(home, R.id.feed_comments_list).getAdapter().getCount() == 4);
		ListView after = list(home, R.id.feed_comments_list);
		assertTrue(texts(row(after, 3)).contains("Quando será a próxima feira?"));
		// The header counter follows the new comment, and the edit box is cleared after sending.
		assertEquals("3 comentários", text(row(after, 0), R.id.list_user_feeds_comment_text));
		assertEquals("", ((EditText) screen.findViewById(R.id.feed_comments_edit)).getText().toString());

		String tk = session().getUserCredentials().getToken();
		// feedid=3 is the science fair, the same id alunoFeed(3) reads; the new comment is third
		// on the server, at index 2.
		JsonArray items = json("GET", "/api/feed/comments?l=2&feedid=3", tk, null).getAsJsonArray("Items");
		assertEquals("Quando será a próxima feira?", items.get(2).getAsJsonObject().get("Comment").getAsString());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		Home home = openFairComments();
		shown(home).getView().findViewById(R.id.feed_comments_send).performClick();
		// Sending with nothing typed shows the error toast. After idling, the server still holds
		// the seeded two comments.
		assertEquals(home.getString(R.string.empty_message_error), ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(2, alunoFeed(3).get("TotalComments").getAsInt());
	}

	/** Offers one app for text shares, taps share on a row and picks that app in the chooser. */
	private static Intent shareThrough(Home home, View row) {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		mail.nonLocalizedLabel = "Correio";
		// Registering one activity for plain-text ACTION_SEND makes the chooser list exactly one
		// app, at position 0.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

		row.findViewById(R.id.list_user_feeds_share_button).performClick();
		// The chooser is an AlertDialog, so the app builds its own list rather than using the
		// system chooser.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		ListView apps = chooser.getListView();
		assertEquals("Correio", texts(row(apps, 0)).get(0));
		apps.performItemClick(row(apps, 0), 0, 0);

		// The started intent must target the picked component, which shows the chooser honoured
		// the tap.
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
		// Hands Home an OK result as if the chosen app had finished.
		shadowOf(home).receiveResult(sent, Activity.RESULT_OK, null);
		return sent;
	}

	/** The id the server gives a new share: one past the shares it holds. */
	private int nextShareId() throws Exception {
		String tk = session().getUserCredentials().getToken();
		// This call itself adds a share of post 7 and returns its id. Each call adds one more
		// share, so calling it twice in a test would give 3 and then 4.
		return json("PUT", "/api/feed/shared?l=2", tk, "{\"feedId\":\"7\",\"ShareAppName\":\"test\"}")
				.getAsJsonObject("Shared").get("Id").getAsInt();
	}

	@Test
	public void shareThroughTheChooserIsLogged() throws Exception {
		Home home = openFeeds();
		Intent sent = shareThrough(home, row(list(home, R.id.user_feeds_list), feedRow(home, "Calendário de provas do 1º bimestre")));
		// The shared subject is the post title and the text ends with the post's file path.
		assertEquals("Calendário de provas do 1º bimestre", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/feed/calendario-provas.html"));
		idle();
		// the seed holds one share; the app's is the second, so the next is the third
		assertEquals(3, nextShareId());
	}

	@Test
	public void shareFromTheCommentsScreenIsLogged() throws Exception {
		Home home = openFairComments();
		// Row 0 of the comments list is the post header, which has its own share button.
		shareThrough(home, row(list(home, R.id.feed_comments_list), 0));
		idle();
		assertEquals(3, nextShareId());
	}

	@Test
	public void anImagePostOpensTheImageViewer() {
		Home home = openFeeds();
		row(list(home, R.id.user_feeds_list), feedRow(home, "Feira de Ciências 2025"))
				.findViewById(R.id.list_user_feeds_image).performClick();
		// peek leaves the intent queued so followStarted can still start the viewer from it.
		Intent next = shadowOf(home).peekNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("image_url").endsWith("/files/feed/feira-de-ciencias.png"));
		assertTrue(followStarted(home) instanceof ImageViewer);
	}

	@Test
	public void aVideoPostPlaysInTubePlayer() {
		Home home = openFeeds();
		row(list(home, R.id.user_feeds_list), feedRow(home, "Aula de revisão: funções do 2º grau"))
				.findViewById(R.id.list_user_feeds_button_play).performClick();
		Activity player = followStarted(home);
		assertTrue(player instanceof TubePlayer);
		idle();
		// The player's view shows the video id taken from the post once the looper has run.
		assertEquals("\u25B6 YouTube: q8Rm2Ks7TfA", text(player.getWindow().getDecorView(), R.id.youtube_view));
	}

	// ---------------------------------------------------------------- chat

	/** Signs aluno in and opens the chat rooms from More. */
	private static Home openRooms() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_chat_container);
		// Idle lets the fragment switch settle before checking which fragment is on top.
		idle();
		assertTrue(shown(home) instanceof ChatRooms);
		waitUntil(() -> list(home, R.id.chat_rooms_list).getAdapter() != null);
		return home;
	}

	/** Opens the mathematics room and waits for its messages. */
	private static Home openRoom() {
		Home home = openRooms();
		ListView rooms = list(home, R.id.chat_rooms_list);
		// Row 0 is the mathematics room, as chatListsTheStudentsRooms shows.
		rooms.performItemClick(row(rooms, 0), 0, 0);
		idle();
		assertTrue(shown(home) instanceof ChatMessages);
		// At least six messages are needed because the header check later reads row 5.
		waitUntil(() -> list(home, R.id.chat_list_view).getAdapter() != null
				&& list(home, R.id.chat_list_view).getAdapter().getCount() >= 6);
		return home;
	}

	private static List<String> shownMessages(Home home) {
		return rows(list(home, R.id.chat_list_view));
	}

	@Test
	public void chatListsTheStudentsRooms() {
		Home home = openRooms();
		ListView rooms = list(home, R.id.chat_rooms_list);
		// The student sees the two seeded rooms, in this order.
		assertEquals(2, rooms.getAdapter().getCount());
		assertEquals("Matemática - 3º Ano A", text(row(rooms, 0), R.id.list_chat_room_item_title));
		assertEquals("Plantão de dúvidas - 1º Bimestre", text(row(rooms, 1), R.id.list_chat_room_item_title));
	}

	/** Twelve rooms: ten come first, an idle list at the top reloads them, the bottom adds the rest. */
	@Test
	public void roomsComePageByPage() throws Exception {
		JsonArray seeded = server.store().section("social").getAsJsonObject().getAsJsonObject("chat").getAsJsonArray("rooms");
		for (int i = 0; i < 10; i++) {
			// Each copy of room 0 gets ids 100 to 109, its own name and its own start date, giving
			// twelve rooms in all.
			JsonObject room = seeded.get(0).getAsJsonObject().deepCopy();
			room.addProperty("Id", 100 + i);
			room.addProperty("Name", "Sala " + i);
			room.addProperty("StartDate", "2024-01-1" + i + "T00:00:00");
			seeded.add(room);
		}
		Home home = openRooms();
		ListView rooms = list(home, R.id.chat_rooms_list);
		// ListView has no getter for its scroll listener, so the private AbsListView field is read
		// by reflection; this relies on that field name.
		java.lang.reflect.Field listener = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		android.widget.AbsListView.OnScrollListener scroll = (android.widget.AbsListView.OnScrollListener) listener.get(rooms);
		assertEquals(10, rooms.getAdapter().getCount());
		// Going idle at the top reloads the first page; the count staying at 10 shows the reload
		// replaces rows instead of appending them.
		scroll.onScrollStateChanged(rooms, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(10, rooms.getAdapter().getCount());

		// Selecting the tenth row puts the list at its bottom, so the next idle event asks for the
		// remaining two rooms.
		rooms.setSelection(9);
		idle();
		scroll.onScrollStateChanged(rooms, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> rooms.getAdapter().getCount() == 12);
		idle();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 12; i++)
			titles.add(text(row(rooms, i), R.id.list_chat_room_item_title));
		// Twelve distinct titles show the second page added only new rooms and no repeats.
		assertEquals(12, new java.util.HashSet<>(titles).size());
	}

	@Test
	public void aRoomShowsItsMessagesAndKeepsThemOnTheDevice() {
		Home home = openRoom();
		// The room name is shown in upper case.
		assertEquals("MATEMÁTICA - 3º ANO A", text(shown(home).getView(), R.id.chat_messages_room_title));
		List<String> shown = shownMessages(home);
		assertTrue(shown.toString(), shown.contains("Bom dia, turma! Este é o canal de Matemática do 3º Ano A."));
		assertTrue(shown.contains("Lembrete: prova de funções na quarta-feira."));
		// a date header on the first message of each day (03/02, 05/02, 18/03), and on no other
		ListView messages = list(home, R.id.chat_list_view);
		List<Integer> headers = new ArrayList<>();
		for (int i = 0; i < messages.getAdapter().getCount(); i++)
			if (find(row(messages, i), v -> v.getVisibility() == View.VISIBLE && (v.getId() == R.id.textview_message_top_date_1
					|| v.getId() == R.id.textview_message_top_date_2)) != null)
				headers.add(i);
		// Headers at 0, 2 and 5 mean rows 0 and 1 fall on the first day, rows 2 to 4 on the
		// second, and row 5 onward on the third.
		assertEquals("[0, 2, 5]", headers.toString());

		ChatDBHelper db = new ChatDBHelper(home);
		try {
			db.openDataBase();
			List<String> stored = new ArrayList<>();
			// Room "1" is the same room the API calls address with roomid=1. The database is
			// closed in finally even when the lookup throws.
			for (Messages m : db.getLocalMessages("1"))
				stored.add(m.getMessage());
			assertTrue(stored.toString(), stored.contains("Lembrete: prova de funções na quarta-feira."));
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
	}

	@Test
	public void aSentMessageShowsInTheRoomAndTheTeacherReadsIt() throws Exception {
		Home home = openRoom();
		View screen = shown(home).getView();
		((EditText) screen.findViewById(R.id.chat_messages_chat_edit_text1)).setText("Professor, a prova é individual?");
		screen.findViewById(R.id.chat_messages_enter_chat1).performClick();
		// Waits for the row to appear, then reads the room as the professor to see who the server
		// recorded as the sender.
		waitUntil(() -> shownMessages(home).contains("Professor, a prova é individual?"));

		String prof = token("professor", "prof123", "3");
		JsonArray messages = json("GET", "/api/chat/messages?l=3&roomid=1", prof, null).getAsJsonArray("Messages");
		// The newest message is last in the server's list.
		JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
		assertEquals("Professor, a prova é individual?", last.get("Message").getAsString());
		assertEquals("aluno", last.get("CreatedBy").getAsString());
	}

	@Test
	public void theTeachersMessageReachesTheOpenRoom() throws Exception {
		Home home = openRoom();
		String prof = token("professor", "prof123", "3");
		json("PUT", "/api/chat/messages?l=3", prof, "{\"RoomId\":1,\"Type\":\"text\",\"Data\":\"A prova é individual.\"}");
		// Nothing in the test refreshes the room, so the message must reach the open screen
		// through the app's own polling.
		waitUntil(() -> shownMessages(home).contains("A prova é individual."));

		// reopened, the room shows its stored messages and the poll's new one, each once
		home.onBackPressed();
		idle();
		json("PUT", "/api/chat/messages?l=3", prof, "{\"RoomId\":1,\"Type\":\"text\",\"Data\":\"Tragam calculadora.\"}");
		ListView rooms = list(home, R.id.chat_rooms_list);
		rooms.performItemClick(row(rooms, 0), 0, 0);
		idle();
		waitUntil(() -> shownMessages(home).contains("Tragam calculadora."));
		// Each message appearing exactly once shows that stored messages and newly fetched ones
		// are merged without duplicates.
		assertEquals(1, Collections.frequency(shownMessages(home), "A prova é individual."));
		assertEquals(1, Collections.frequency(shownMessages(home), "Tragam calculadora."));
	}

	@Test
	public void typingIsSentAndTheTeachersTypingIsShown() throws Exception {
		Home home = openRoom();
		// a typing signal goes with every tenth character
		((EditText) shown(home).getView().findViewById(R.id.chat_messages_chat_edit_text1)).setText("Professor,");
		String prof = token("professor", "prof123", "3");
		// whoistyping has a User member only after the student's signal has reached the server.
		waitUntil(() -> json("GET", "/api/chat/whoistyping?l=3&roomid=1", prof, null).has("User"));
		assertEquals("Ana Clara Souza", json("GET", "/api/chat/whoistyping?l=3&roomid=1", prof, null)
				.getAsJsonObject("User").get("Name").getAsString());

		json("POST", "/api/chat/settyping?l=3", prof, "{\"Id\":1}");
		// The professor's signal reaches the open room and is shown under the room title.
		waitUntil(() -> "Carlos Mendes está digitando..".equals(text(shown(home).getView(), R.id.chat_messages_typing_title)));
	}

	@Test
	public void anEmojiPickedGoesIntoTheMessage() {
		// Overlay permission lets the app add the emoji popup as a window.
		ShadowSettings.setCanDrawOverlays(true);
		Home home = openRoom();
		View screen = shown(home).getView();
		EditText edit = (EditText) screen.findViewById(R.id.chat_messages_chat_edit_text1);
		edit.setText("Obrigada ");
		// With the cursor at the end, the picked emoji is appended after the typed text.
		edit.setSelection(edit.length());
		screen.findViewById(R.id.chat_messages_emojiButton).performClick();

		WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(android.content.Context.WINDOW_SERVICE);
		EmojiView emoji = null;
		// The popup is not part of the fragment's views, so it is found among the views held by
		// the window manager.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v instanceof EmojiView)
				emoji = (EmojiView) v;
		assertTrue(emoji != null);
		GridView grid = (GridView) emoji.getChildAt(0);
		// Position 30 of the emoji grid is picked, and its character is inserted at the cursor.
		grid.performItemClick(row(grid, 30), 30, 30);
		assertEquals("Obrigada \uD83D\uDC4D", edit.getText().toString());
	}
}
