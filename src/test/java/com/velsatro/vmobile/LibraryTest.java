package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.library.LibraryBooking;
import com.velsatro.vmobile.ui.fragment.library.LibraryBorrows;
import com.velsatro.vmobile.ui.fragment.library.LibraryItemDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearch;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchResult;
import com.velsatro.vmobile.ui.fragment.library.LibraryStart;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The library (More → library) for the student aluno (Ana in stubs/data/stubserver/library.json):
 * her loans, bookings and search history, renewing and cancelling, searching, a title's copies and
 * details, and booking a copy.
 */
public class LibraryTest extends AppTest {

	/**
	 * Set by openLibrary; openLibraryFromMore and the waits for the shown fragment read it.
	 */
	private Home home;

	// ------------------------------------------------------------------ LibraryStart

	@Test
	public void loansBookingsAndSearchHistoryShowAndALoanIsRenewed() {
		LibraryStart start = openLibrary();

		List<String> loans = rows(list(page(start, LibraryBorrows.class), R.id.library_option_borrows_list));
		// Titles show with their media type appended: "<title> - Livro".
		assertTrue(loans.toString(), loans.contains("Memórias Póstumas de Brás Cubas - Livro"));
		assertTrue(loans.toString(), loans.contains("Matemática: Contexto & Aplicações - Vol. 3 - Livro"));
		assertTrue(loans.toString(), loans.contains("História do Brasil - Livro"));
		assertTrue(texts(page(start, LibraryBorrows.class).getView()).contains("3 resultados"));
		assertEquals("[Dom Casmurro - Livro, Machado de Assis, Biblioteca Central - Estante 12 - Prateleira B, Cancelar reserva]",
				rows(list(page(start, LibraryBooking.class), R.id.library_option_booking_list)).toString());
		// Each history entry shows its term, with arguments and material in parentheses, and then
		// the date and time. Dates count from the day the test runs.
		assertEquals("[física, " + day(-1) + " 16:40, machado (Autor; Livro), " + day(-3) + " 10:12]",
				rows(list(page(start, LibrarySearch.class), R.id.library_history_list)).toString());

		// Memórias Póstumas is due in 4 days; renewed, it is due 14 days (a normal loan) from today
		View row = row(list(page(start, LibraryBorrows.class), R.id.library_option_borrows_list), 0);
		assertEquals(day(4), ((TextView) row.findViewById(R.id.library_borrow_item_return_date)).getText().toString());
		row.findViewById(R.id.library_borrow_item_renew).performClick();
		// Messages are matched as a prefix, so the text must equal the app's exactly, including
		// the space before "?".
		press(dialog("Deseja renovar este empréstimo ? "));
		press(dialog("Renovação concluída com sucesso."));
		// The list is read again after the renewal, so this waits for the new due date.
		waitUntil(() -> rows(list(page(start, LibraryBorrows.class), R.id.library_option_borrows_list)).contains(day(14)));
	}

	@Test
	public void aBookingIsCancelled() {
		LibraryStart start = openLibrary();
		LibraryBooking bookings = page(start, LibraryBooking.class);

		row(list(bookings, R.id.library_option_booking_list), 0).findViewById(R.id.library_booking_item_do).performClick();
		press(dialog("Deseja cancelar esta reserva ? "));
		press(dialog("Reserva cancelada com sucesso."));

		// The empty-list message shows once the list is read again without the booking.
		waitUntil(() -> bookings.getView().findViewById(R.id.booking_empty_list_message).getVisibility() == View.VISIBLE);
		assertEquals(0, list(bookings, R.id.library_option_booking_list).getCount());
	}

	/**
	 * The server's rules: an overdue loan is refused with its reason; a loan renewed to its type's
	 * limit offers no renewal; tapping a loan shows its details.
	 */
	@Test
	public void loansThatCannotBeRenewed() {
		LibraryStart start = openLibrary();
		ListView loans = list(page(start, LibraryBorrows.class), R.id.library_option_borrows_list);

		// Matemática was due 2 days ago
		row(loans, 1).findViewById(R.id.library_borrow_item_renew).performClick();
		press(dialog("Deseja renovar este empréstimo ? "));
		String refusal = message(dialog("Empréstimo em atraso"));
		assertEquals("Empréstimo em atraso (devolução prevista para " + day(-2)
				+ "): não pode ser renovado. Devolva o item na biblioteca.", refusal);

		// História do Brasil has had its 2 renewals
		assertEquals(View.GONE, row(loans, 2).findViewById(R.id.library_borrow_item_renew).getVisibility());
		// Clicks with the position and id that a tap on the list would give.
		loans.performItemClick(row(loans, 2), 2, loans.getItemIdAtPosition(2));
		waitUntil(() -> shown(home) instanceof LibraryItemDetail);
		// Lets the detail list fill before its rows are read.
		idle();
		List<String> details = rows(list(shown(home), R.id.library_item_detail_list));
		assertTrue(details.toString(), details.containsAll(java.util.Arrays.asList("Renovações", "2 de 2", "Situação", "No prazo")));
	}

	// ------------------------------------------------------------------ search

	/** The arguments grid and spinners come from the server; the checked argument narrows the search. */
	@Test
	public void searchArgumentsNarrowASearchByTerm() {
		LibraryStart start = openLibrary();
		LibrarySearch search = page(start, LibrarySearch.class);
		View view = search.getView();
		assertEquals("[Todos, Título, Autor, Assunto]", rows(list(search, R.id.library_option_search_arguments_list)).toString());
		assertEquals("Todos os materiais", texts(view.findViewById(R.id.library_option_search_media_type)).get(0));
		assertEquals("Todas as bibliotecas", texts(view.findViewById(R.id.library_option_search_libray_units)).get(0));
		// The first argument is checked by default; AppTest resets the stored choice to 0.
		assertTrue(argBox(view, 0).isChecked());

		// "sertão" in any field finds Vidas Secas (subject) and Grande Sertão; in the title only the latter
		argBox(view, 1).performClick();
		assertFalse(argBox(view, 0).isChecked());
		assertTrue(argBox(view, 1).isChecked());
		LibrarySearchResult result = search(search, "sertão");
		assertEquals("[Grande Sertão: Veredas - Livro, João Guimarães Rosa, Disponíveis: 1 de 2]",
				rows(list(result, R.id.library_search_result_list)).toString());
		// One hit uses the singular "resultado".
		assertEquals("1 resultado", ((TextView) result.getView().findViewById(R.id.search_total_results)).getText().toString());
	}

	/** The app asks for the first page only: a broad term shows the first 10 titles in order. */
	@Test
	public void aBroadSearchShowsItsFirstPage() {
		LibraryStart start = openLibrary();
		LibrarySearchResult result = search(page(start, LibrarySearch.class), "a");

		ListView hits = list(result, R.id.library_search_result_list);
		assertEquals(10, hits.getCount());
		assertEquals("10 resultados", ((TextView) result.getView().findViewById(R.id.search_total_results)).getText().toString());
		assertEquals("Dom Casmurro - Livro", rows(hits).get(0));
	}

	/** A hit's copies per library, its catalogue details, and a booking that shows under bookings. */
	@Test
	public void aTitleIsOpenedAndBooked() {
		LibraryStart start = openLibrary();
		LibrarySearchResult result = search(page(start, LibrarySearch.class), "cortiço");
		ListView hits = list(result, R.id.library_search_result_list);
		hits.performItemClick(row(hits, 0), 0, hits.getItemIdAtPosition(0));
		waitUntil(() -> shown(home) instanceof LibrarySearchDetail);
		LibrarySearchDetail detail = (LibrarySearchDetail) shown(home);
		ListView units = list(detail, R.id.library_search_result_list);
		// The copies are loaded separately; their adapter is set once they arrive.
		waitUntil(() -> units.getAdapter() != null);

		assertEquals("Disponíveis: 3 de 3", text(detail.getView(), R.id.library_book_item_total));
		assertEquals("[Biblioteca Central, Estante 12 - Prateleira A, Disponíveis: 2 de 2, Reservar, "
				+ "Biblioteca Unidade Norte, Estante 3 - Prateleira A, Disponíveis: 1 de 1]", rows(units).toString());

		row(units, 0).findViewById(R.id.library_unit_booking).performClick();
		// The message holds the title in quotes, escaped here.
		press(dialog("Confirma reserva para \"O Cortiço\"?"));
		press(dialog("Reserva concluída com sucesso."));
		// the copies are read again: one less free, and no second booking of the title offered
		waitUntil(() -> rows(units).contains("Disponíveis: 1 de 2"));
		assertFalse(rows(units).contains("Reservar"));

		detail.getView().findViewById(R.id.library_book_item_detail).performClick();
		waitUntil(() -> shown(home) instanceof LibraryItemDetail);
		idle();
		List<String> details = rows(list(shown(home), R.id.library_item_detail_list));
		assertTrue(details.toString(), details.containsAll(java.util.Arrays.asList("Título", "O Cortiço", "ISBN", "9788508189553")));

		// Reopening reads the bookings again: Dom Casmurro and now O Cortiço, hence "2
		// resultados".
		LibraryStart again = openLibraryFromMore();
		waitUntil(() -> rows(list(page(again, LibraryBooking.class), R.id.library_option_booking_list)).contains("O Cortiço - Livro"));
		assertTrue(texts(page(again, LibraryBooking.class).getView()).contains("2 resultados"));
	}

	/**
	 * Vidas Secas has no free copy, so no library offers its booking; a copy taken by someone else
	 * after the screen was loaded is refused by the server with its reason.
	 */
	@Test
	public void noCopyFreeIsNotOfferedAndIsRefused() throws Exception {
		LibraryStart start = openLibrary();
		LibrarySearchDetail vidasSecas = detailOf(start, "vidas secas");
		assertEquals("Disponíveis: 0 de 2", text(vidasSecas.getView(), R.id.library_book_item_total));
		assertFalse(rows(list(vidasSecas, R.id.library_search_result_list)).contains("Reservar"));

		// Reopened so that a fresh search page is used.
		LibraryStart again = openLibraryFromMore();
		LibrarySearchDetail quimica = detailOf(again, "química");
		// The row is drawn before the other reader books, as the screen showed it.
		View unit = row(list(quimica, R.id.library_search_result_list), 0);
		assertEquals(View.VISIBLE, unit.findViewById(R.id.library_unit_booking).getVisibility());
		// Another reader books the title on the server meanwhile. The loaded screen still offers
		// the booking.
		assertEquals(200, bookAs("professor", "prof123", "3", "T008"));

		unit.findViewById(R.id.library_unit_booking).performClick();
		press(dialog("Confirma reserva para"));
		assertEquals("Não há exemplar disponível para reserva deste título no momento.", message(dialog("Não há exemplar")));
	}

	/** A stored search is run again from the history, and a new search joins the history on top. */
	@Test
	public void theSearchHistoryIsReused() {
		LibraryStart start = openLibrary();
		ListView history = list(page(start, LibrarySearch.class), R.id.library_history_list);
		// Row 1 is "machado (Autor; Livro)"; row 0 is "física".
		history.performItemClick(row(history, 1), 1, history.getItemIdAtPosition(1));
		waitUntil(() -> shown(home) instanceof LibrarySearchResult);
		idle();
		// machado, by author, books only
		assertEquals("[Dom Casmurro - Livro, Memórias Póstumas de Brás Cubas - Livro, O Alienista - Livro]",
				titles(list(shown(home), R.id.library_search_result_list)).toString());

		LibraryStart again = openLibraryFromMore();
		search(page(again, LibrarySearch.class), "iracema");
		LibraryStart third = openLibraryFromMore();
		// Waits for the history to be read again with the new term.
		waitUntil(() -> list(page(third, LibrarySearch.class), R.id.library_history_list).getCount() == 3);
		// titles keeps the first text of each row, which drops the dates.
		assertEquals("[iracema, machado (Autor; Livro), física]",
				titles(list(page(third, LibrarySearch.class), R.id.library_history_list)).toString());
	}

	/** An empty or blank term, or one typed and cleared, is caught before any request. */
	@Test
	public void anEmptySearchTermIsCaught() {
		LibraryStart start = openLibrary();
		View view = page(start, LibrarySearch.class).getView();
		EditText term = (EditText) view.findViewById(R.id.library_option_search_text);
		for (String typed : new String[] { "", "   " }) {
			// Typed first, so that setting an empty text is a real change and the field's check
			// runs.
			term.setText("machado");
			term.setText(typed);
			assertEquals(View.VISIBLE, view.findViewById(R.id.library_option_search_text_required).getVisibility());
			view.findViewById(R.id.library_option_search_button).performClick();
			press(dialog("Campo \"Termo da Pesquisa\" deve ser informado."));
			idle();
			// Nothing was asked: no results screen opened.
			assertTrue(shown(home) instanceof LibraryStart);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Signs Ana in and opens More → library. */
	private LibraryStart openLibrary() {
		// "aluno" / "aluno123" signs in Ana, the student of library.json.
		home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		return openLibraryFromMore();
	}

	private LibraryStart openLibraryFromMore() {
		openFromMore(home, R.id.more_items_lib_container);
		waitUntil(() -> shown(home) instanceof LibraryStart);
		LibraryStart start = (LibraryStart) shown(home);
		// Waits until all four lists of the three pages have loaded.
		waitUntil(() -> list(page(start, LibraryBorrows.class), R.id.library_option_borrows_list).getAdapter() != null
				&& list(page(start, LibraryBooking.class), R.id.library_option_booking_list).getAdapter() != null
				&& list(page(start, LibrarySearch.class), R.id.library_option_search_arguments_list).getAdapter() != null
				&& list(page(start, LibrarySearch.class), R.id.library_history_list).getAdapter() != null);
		idle();
		return start;
	}

	private static <T extends Fragment> T page(LibraryStart start, Class<T> type) {
		// The pages are child fragments of LibraryStart; the first of the type is returned.
		for (Fragment f : start.getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** Types a term in the search page, presses search and returns the results screen. */
	private LibrarySearchResult search(LibrarySearch search, String term) {
		((EditText) search.getView().findViewById(R.id.library_option_search_text)).setText(term);
		search.getView().findViewById(R.id.library_option_search_button).performClick();
		waitUntil(() -> shown(home) instanceof LibrarySearchResult);
		idle();
		return (LibrarySearchResult) shown(home);
	}

	/** Searches a term and opens the first hit's copies. */
	private LibrarySearchDetail detailOf(LibraryStart start, String term) {
		ListView hits = list(search(page(start, LibrarySearch.class), term), R.id.library_search_result_list);
		hits.performItemClick(row(hits, 0), 0, hits.getItemIdAtPosition(0));
		waitUntil(() -> shown(home) instanceof LibrarySearchDetail);
		LibrarySearchDetail detail = (LibrarySearchDetail) shown(home);
		waitUntil(() -> list(detail, R.id.library_search_result_list).getAdapter() != null);
		return detail;
	}

	private static <T extends AdapterView<?>> T list(Fragment fragment, int id) {
		@SuppressWarnings("unchecked")
		T view = (T) fragment.getView().findViewById(id);
		return view;
	}

	/** The first text of each row. */
	private static List<String> titles(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(texts(row(list, i)).get(0));
		return out;
	}

	private static CheckBox argBox(View searchPage, int position) {
		AdapterView<?> grid = (AdapterView<?>) searchPage.findViewById(R.id.library_option_search_arguments_list);
		// getChildAt counts the laid-out children, so only arguments on screen can be reached.
		return (CheckBox) grid.getChildAt(position).findViewById(R.id.library_check_arg);
	}

	private static String day(int fromToday) {
		// Expected dates count from the day the test runs, in the app's dd/MM/yyyy form.
		return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/** Waits for the app's dialog whose message starts with the given text. */
	private static AlertDialog dialog(String message) {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only an AlertDialog that is showing counts, matched by the start of its message.
			return d instanceof AlertDialog && d.isShowing() && message((AlertDialog) d).startsWith(message);
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the request run and the next dialog come up.
		idle();
	}

	/** Another reader books a title through the server's endpoints; returns the HTTP status. */
	private int bookAs(String login, String password, String personType, String titleId) throws Exception {
		String token = token(login, password, personType);
		// As in the app: the person type goes in "l", the token in the "tk" header.
		HttpURLConnection book = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/api/library/copies/catch?l=" + personType).openConnection();
		book.setRequestMethod("POST");
		book.setDoOutput(true);
		book.setRequestProperty("tk", token);
		book.getOutputStream().write(("{\"TitleId\":\"" + titleId + "\"}").getBytes(StandardCharsets.UTF_8));
		// getResponseCode sends the request and waits for the status.
		return book.getResponseCode();
	}
}
