/*
 * Robolectric tests of a student's ticket screens. They cover the ticket list and its status
 * filter, a ticket's detail with its comment thread, and new requests made by going from request
 * groups to a request and then to its field list. The home field holds the signed-in Home for the
 * length of one test, and openTickets signs in only when it is still null. Each later call within
 * the same test reopens the tickets from More on that session, as when a test opens a detail
 * twice. Dialog messages are read through shownMessage, which looks only at the latest dialog and
 * only while it is showing.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.IARequest;
import com.velsatro.vmobile.ui.fragment.IARequestDetail;
import com.velsatro.vmobile.ui.fragment.IARequestGroups;
import com.velsatro.vmobile.ui.fragment.IATicketDetail;
import com.velsatro.vmobile.ui.fragment.IATickets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TicketsTest extends AppTest {

	/**
	 * This is null until the first openTickets call. JUnit 4 builds a new test instance for each
	 * test method, so every test signs in exactly once.
	 */
	private Home home;

	/** Signs aluno in and opens More → tickets, with the list loaded. */
	private ListView openTickets() {
		if (home == null)
			home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openFromMore(home, R.id.more_items_ia_container);
		// The wait also needs no dialog to be showing, so the list is not read while a dialog
		// still covers the screen.
		waitUntil(() -> shown(home) instanceof IATickets && shown(home).getView() != null
				&& list().getAdapter() != null && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		return list();
	}

	private ListView list() {
		// The list is looked up afresh on each call, so waits that call list() see the current
		// screen's list and not a view captured before a reload.
		return (ListView) shown(home).getView().findViewById(R.id.ia_tickets_list);
	}

	/** Taps the ticket at the position and returns its detail screen. */
	private View openDetail(int position) {
		ListView list = openTickets();
		// The click passes the row view, its position and the adapter's item id, the same values a
		// real tap hands to the item listener.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		waitUntil(() -> shown(home) instanceof IATicketDetail && shown(home).getView() != null);
		return shown(home).getView();
	}

	private static String discussion(View detail) {
		// The comment thread is the expandable_text inside the comment title view, with one
		// comment per line.
		return text(detail.findViewById(R.id.ia_ticket_comment_title_text), R.id.expandable_text);
	}

	/** Types a comment in the detail's dialog and confirms it. */
	private void comment(View detail, String text) {
		detail.findViewById(R.id.ia_btn_addComent).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The message of the dialog on screen ("" when it has none), or null when none shows. */
	private static String shownMessage() {
		// Only the latest dialog is checked, so the message of a dialog beneath it is never
		// returned.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		return message(dialog);
	}

	@Test
	public void listShowsStatusesAndTheUsersTickets() {
		ListView list = openTickets();
		Spinner status = (Spinner) shown(home).getView().findViewById(R.id.ia_ticket_spr_status);
		// The status spinner has five entries, and "Todas" is shown first with all four of the
		// user's tickets listed.
		assertEquals(5, status.getCount());
		assertEquals("Todas", ((TextView) status.getSelectedView()).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		View first = row(list, 0);
		assertTrue(texts(first).containsAll(java.util.Arrays.asList("104236", "Histórico Escolar", "02/04/2025", "Aberta - aguardando análise")));

		// Index 3 of the status spinner narrows the list to one ticket. list() is read again
		// inside the wait because the list is reloaded.
		status.setSelection(3);
		waitUntil(() -> list().getAdapter().getCount() == 1);
		assertTrue(texts(row(list(), 0)).contains("Declaração de Matrícula"));
	}

	@Test
	public void detailShowsTheTicketAndAnAddedCommentReachesTheServer() {
		// Position 1 is ticket 104219, which is still open, so comments can be added to it.
		View detail = openDetail(1);
		assertEquals("104219", text(detail, R.id.ia_ticket_id_title_text));
		assertEquals("Em análise pelo professor", text(detail, R.id.ia_ticket_status_text));
		assertEquals("18/03/2025 09:47", text(detail, R.id.ia_ticket_open_date_text));
		assertEquals("Revisão de Nota", text(detail, R.id.ia_ticket_detail_title));
		// Each comment line starts with the date and time, then the author and the text; the
		// second line is matched only up to its timestamp.
		assertTrue(discussion(detail).startsWith("18/03/2025 15:02: Secretaria: pedido encaminhado ao professor da disciplina.\n19/03/2025 08:30:"));

		comment(detail, "Aguardo retorno.");
		// The added comment gets a timestamp in front of it, so only its ending is compared.
		waitUntil(() -> discussion(detail).endsWith(": Aguardo retorno."));

		View again = openDetail(1);
		assertTrue(discussion(again).endsWith(": Aguardo retorno."));
		// Three lines after reopening means the two earlier comments plus the new one. This shows
		// the comment was stored and is not only displayed.
		assertEquals(3, discussion(again).split("\n").length);
	}

	@Test
	public void emptyCommentIsRefusedByTheServer() {
		View detail = openDetail(1);
		String before = discussion(detail);
		// The empty comment is still confirmed through the dialog; the refusal arrives as a dialog
		// message, and the thread stays as it was.
		comment(detail, "");
		waitUntil(() -> shownMessage() != null && shownMessage().equals("Informe o texto do comentário."));
		assertEquals(before, discussion(detail));
	}

	@Test
	public void closedTicketOffersNoCommentAndShowsItsSolution() {
		View detail = openDetail(2);
		// A closed ticket hides the add-comment button as INVISIBLE, not GONE. It also shows its
		// closing date and its closing text.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.ia_btn_addComent).getVisibility());
		assertEquals("04/03/2025 10:15", text(detail, R.id.ia_ticket_closing_date_text));
		assertEquals("Solicitação cancelada: o pedido foi feito após o prazo de 48 horas.",
				text(detail.findViewById(R.id.ia_ticket_close_title_text), R.id.expandable_text).trim());
	}

	/** From the ticket list, taps + and the request at the flat position of the groups list. */
	private View openRequest(int flatPosition) {
		// Positions in an ExpandableListView are flat: group headers and their visible children
		// are counted together. In these tests 1, 2 and 9 open "Declaração de Matrícula",
		// "Histórico Escolar" and "Acesso ao Ambiente Virtual".
		openTickets();
		shown(home).getView().findViewById(R.id.btn_add_ticket).performClick();
		waitUntil(() -> shown(home) instanceof IARequestGroups && shown(home).getView() != null);
		ExpandableListView groups = (ExpandableListView) shown(home).getView().findViewById(R.id.ia_request_group_list);
		groups.performItemClick(row(groups, flatPosition), flatPosition, groups.getAdapter().getItemId(flatPosition));
		waitUntil(() -> shown(home) instanceof IARequest && shown(home).getView() != null);
		return shown(home).getView();
	}

	/** The row of the request detail's fields list at the position. */
	private View field(int position) {
		ListView params = (ListView) shown(home).getView().findViewById(R.id.ia_request_detail_params_list);
		// getChildAt takes an index among the laid-out rows, so the first visible position is
		// subtracted. A row that is not laid out gives null, which is why the waits check that a
		// field row exists.
		return params.getChildAt(position - params.getFirstVisiblePosition());
	}

	/** Types into a number or text row as a user does: focus in, type, focus out. */
	private static void type(View row, int editId, String value) {
		EditText edit = (EditText) row.findViewById(editId);
		edit.requestFocus();
		edit.setText(value);
		edit.clearFocus();
	}

	/** Sends the filled request detail, accepts its confirmation and opens the new ticket from the list. */
	private View sendDetailAndOpenTheNewTicket() {
		// idle() lets the field edits finish before the send button is pressed.
		idle();
		shown(home).getView().findViewById(R.id.ia_btn_send_request_detail).performClick();
		waitUntil(() -> shownMessage() != null && shownMessage().startsWith("Solicitação nº 104240 registrada"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shown(home) instanceof IATickets && shown(home).getView() != null
				&& list().getAdapter() != null && list().getAdapter().getCount() == 5);
		return openDetail(0);
	}

	@Test
	public void newRequestWithFieldsIsSentAndListed() {
		View request = openRequest(2);
		assertEquals("Histórico Escolar", text(request, R.id.ia_request_title));
		Spinner places = (Spinner) request.findViewById(R.id.ia_request_delivery_place);
		// The delivery places spinner has three entries, and index 2 is the one shown later as
		// "Correios (carta registrada)".
		assertEquals(3, places.getCount());
		places.setSelection(2);
		idle();
		request.findViewById(R.id.ia_btn_send_request).performClick();
		// Sending the request opens IARequestDetail, and the test waits until its third field row
		// is laid out before filling it.
		waitUntil(() -> shown(home) instanceof IARequestDetail && shown(home).getView() != null && field(2) != null);

		((Spinner) field(0).findViewById(R.id.list_ia_request_detail_item_lookup_value)).setSelection(2);
		type(field(1), R.id.list_ia_request_detail_item_number_value, "2");
		type(field(2), R.id.list_ia_request_detail_item_text_value, "Para o estágio na prefeitura");
		View detail = sendDetailAndOpenTheNewTicket();
		assertEquals("104240", text(detail, R.id.ia_ticket_id_title_text));
		assertEquals("Finalidade: Estágio\nQuantidade de vias: 2\nObservação: Para o estágio na prefeitura\nLocal de entrega: Correios (carta registrada)",
				text(detail.findViewById(R.id.ia_ticket_request_view), R.id.expandable_text));
	}

	/** Two text fields each send what was typed into them, though the list binds one row view to both in turn. */
	@Test
	public void eachTextFieldSendsItsOwnValue() {
		View request = openRequest(9);
		assertEquals("Acesso ao Ambiente Virtual", text(request, R.id.ia_request_title));
		request.findViewById(R.id.ia_btn_send_request).performClick();
		waitUntil(() -> shown(home) instanceof IARequestDetail && shown(home).getView() != null && field(1) != null);
		// The second field is typed before the first, so the values would be swapped if they
		// followed typing order or the reused row view instead of their own field.
		type(field(1), R.id.list_ia_request_detail_item_text_value, "Não consigo entrar no AVA");
		type(field(0), R.id.list_ia_request_detail_item_text_value, "aluno@escola.com");
		String sent = text(sendDetailAndOpenTheNewTicket().findViewById(R.id.ia_ticket_request_view), R.id.expandable_text);
		assertTrue(sent, sent.contains("E-mail para contato: aluno@escola.com\nDescrição do problema: Não consigo entrar no AVA"));
	}

	@Test
	public void requiredValuesLeftEmptyAreCaughtBeforeSending() {
		View request = openRequest(2);
		request.findViewById(R.id.ia_btn_send_request).performClick();
		// Without a delivery place the request screen shows the message and does not move on to
		// the field list.
		waitUntil(() -> "O campo \"Local da Entrega\" deve ser informado.".equals(shownMessage()));
		assertTrue(shown(home) instanceof IARequest);

		// The message dialog is dismissed before the place is chosen, so the next shownMessage
		// sees only new dialogs.
		ShadowDialog.getLatestDialog().dismiss();
		((Spinner) request.findViewById(R.id.ia_request_delivery_place)).setSelection(1);
		idle();
		request.findViewById(R.id.ia_btn_send_request).performClick();
		waitUntil(() -> shown(home) instanceof IARequestDetail && shown(home).getView() != null && field(2) != null);
		((Spinner) field(0).findViewById(R.id.list_ia_request_detail_item_lookup_value)).setSelection(1);
		idle();
		shown(home).getView().findViewById(R.id.ia_btn_send_request_detail).performClick();
		// With the quantity left empty the send stops at a message naming that field, and the
		// field's name label turns the alert colour.
		waitUntil(() -> "O campo \"Quantidade de vias\" deve ser informado.".equals(shownMessage()));
		assertEquals(home.getResources().getColor(R.color.score_cell_alert_color),
				((TextView) field(1).findViewById(R.id.list_ia_request_detail_item_number_name)).getCurrentTextColor());
		assertTrue(shown(home) instanceof IARequestDetail);
	}

	@Test
	public void requestWithoutFieldsIsSentFromItsOwnScreen() {
		View request = openRequest(1);
		assertEquals("Declaração de Matrícula", text(request, R.id.ia_request_title));
		((Spinner) request.findViewById(R.id.ia_request_delivery_place)).setSelection(2);
		idle();
		// A request with no fields is sent straight from IARequest, without going through
		// IARequestDetail, and gets the same registration message.
		request.findViewById(R.id.ia_btn_send_request).performClick();
		waitUntil(() -> shownMessage() != null && shownMessage().startsWith("Solicitação nº 104240 registrada"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shown(home) instanceof IATickets && shown(home).getView() != null
				&& list().getAdapter() != null && list().getAdapter().getCount() == 5);
		// With no fields, the ticket's request text holds only the delivery place line, here for
		// index 2 of its spinner.
		assertEquals("Local de entrega: Envio por e-mail",
				text(openDetail(0).findViewById(R.id.ia_ticket_request_view), R.id.expandable_text));
	}
}
