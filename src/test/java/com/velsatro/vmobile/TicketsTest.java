package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	private Home home;

	/** Signs aluno in and opens More → tickets, with the list loaded. */
	private ListView openTickets() {
		if (home == null)
			home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		home.findViewById(R.id.home_btn_more).performClick();
		idle();
		home.findViewById(R.id.more_items_ia_container).performClick();
		waitUntil(() -> shown(home) instanceof IATickets && shown(home).getView() != null
				&& list().getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		return list();
	}

	private ListView list() {
		return (ListView) shown(home).getView().findViewById(R.id.ia_tickets_list);
	}

	/** Taps the ticket at the position and returns its detail screen. */
	private View openDetail(int position) {
		ListView list = openTickets();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		waitUntil(() -> shown(home) instanceof IATicketDetail && shown(home).getView() != null);
		return shown(home).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String discussion(View detail) {
		return text(detail.findViewById(R.id.ia_ticket_comment_title_text), R.id.expandable_text);
	}

	/** Types a comment in the detail's dialog and confirms it. */
	private void comment(View detail, String text) {
		detail.findViewById(R.id.ia_btn_addComent).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The message of the dialog on screen, or null. */
	private static String shownMessage() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(android.R.id.message) == null)
			return null;
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void listShowsStatusesAndTheUsersTickets() {
		ListView list = openTickets();
		Spinner status = (Spinner) shown(home).getView().findViewById(R.id.ia_ticket_spr_status);
		assertEquals(5, status.getCount());
		assertEquals("Todas", ((TextView) status.getSelectedView()).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(texts(first).containsAll(java.util.Arrays.asList("104236", "Histórico Escolar", "02/04/2025", "Aberta - aguardando análise")));
	}

	@Test
	public void detailShowsTheTicketAndAnAddedCommentReachesTheServer() {
		View detail = openDetail(1);
		assertEquals("104219", text(detail, R.id.ia_ticket_id_title_text));
		assertEquals("Em análise pelo professor", text(detail, R.id.ia_ticket_status_text));
		assertEquals("18/03/2025 09:47", text(detail, R.id.ia_ticket_open_date_text));
		assertEquals("Revisão de Nota", text(detail, R.id.ia_ticket_detail_title));
		assertTrue(discussion(detail).startsWith("18/03/2025 15:02: Secretaria: pedido encaminhado ao professor da disciplina.\n19/03/2025 08:30:"));

		comment(detail, "Aguardo retorno.");
		waitUntil(() -> discussion(detail).endsWith(": Aguardo retorno."));

		View again = openDetail(1);
		assertTrue(discussion(again).endsWith(": Aguardo retorno."));
		assertEquals(3, discussion(again).split("\n").length);
	}

	@Test
	public void emptyCommentIsRefusedByTheServer() {
		View detail = openDetail(1);
		String before = discussion(detail);
		comment(detail, "");
		waitUntil(() -> shownMessage() != null && shownMessage().equals("Informe o texto do comentário."));
		assertEquals(before, discussion(detail));
	}

	@Test
	public void closedTicketOffersNoCommentAndShowsItsSolution() {
		View detail = openDetail(2);
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.ia_btn_addComent).getVisibility());
		assertEquals("04/03/2025 10:15", text(detail, R.id.ia_ticket_closing_date_text));
		assertEquals("Solicitação cancelada: o pedido foi feito após o prazo de 48 horas.",
				text(detail.findViewById(R.id.ia_ticket_close_title_text), R.id.expandable_text).trim());
	}
}
