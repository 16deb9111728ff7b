/*
 * Robolectric tests that sign in as a given person, then drive Home's fragments and check what
 * each report screen shows or builds. Most tests either go through Principal's favourites grid or
 * use Search to open a report by name; the report then opens either BuildReport's parameter form
 * or its own screen. The private helpers each wait on a UI condition before returning a view, so
 * the tests that follow can index its children. CalendarProvider keeps the device calendar's
 * tables in memory so that the sync in ClassEvents can be checked row by row.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.report.Category;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SubCategoryAdapter;
import com.velsatro.vmobile.ui.fragment.BuildReport;
import com.velsatro.vmobile.ui.fragment.ClassEvents;
import com.velsatro.vmobile.ui.fragment.ClassTimes;
import com.velsatro.vmobile.ui.fragment.Principal;
import com.velsatro.vmobile.ui.fragment.SchoolFinanceEntries;
import com.velsatro.vmobile.ui.fragment.SchoolScores;
import com.velsatro.vmobile.ui.fragment.SchoolScoresDetail;
import com.velsatro.vmobile.ui.fragment.Search;
import com.velsatro.vmobile.ui.fragment.StudentFaces;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportsTest extends AppTest {

	@Test
	public void draggingAFavouriteSavesTheOrderThatStandsAfterARestart() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		DynamicGridView grid = favourites(home);
		// The grid must have loaded in this exact order, because the drag below moves the cell at
		// index 0 onto the cell at index 2.
		assertEquals(Arrays.asList("Notas e Faltas", "Horário de Aulas", "Boletim Escolar"), texts(grid));

		View first = grid.getChildAt(0);
		View third = grid.getChildAt(2);
		// The DOWN event goes in before the long click so that the grid already holds a touch
		// position when edit mode starts.
		touch(grid, MotionEvent.ACTION_DOWN, first);
		// the long press as AdapterView hands it on
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, grid.getItemIdAtPosition(0));
		assertTrue(grid.isEditMode());
		// MOVE then UP on the third cell drops the first favourite there, so A, B, C becomes B, C,
		// A; that is the order asserted after the restart.
		touch(grid, MotionEvent.ACTION_MOVE, third);
		touch(grid, MotionEvent.ACTION_UP, third);
		// Back leaves edit mode, and the test expects the new order to be saved by then; the wait
		// keeps the restart from running before that.
		home.onBackPressed();
		waitUntil(() -> !grid.isEditMode());
		idle();

		Principal.clear();
		Home again = (Home) restartApp();
		// The order asserted here is read from the restarted app, so it checks what was saved, not
		// the grid still held in memory.
		assertEquals(Arrays.asList("Horário de Aulas", "Boletim Escolar", "Notas e Faltas"), texts(favourites(again)));
	}

	/** In the mcc002 resources Principal swaps its background: the splash background without favourites. */
	@Test
	@Config(qualifiers = "mcc002")
	public void withoutFavouritesPrincipalSwapsToTheSplashBackground() {
		Home home = signIn(R.id.buttonCordinator, "coordenador", "coord123");
		// The condition compares the drawable's source resource id, because the ImageView may
		// change its image after the fragment is shown.
		android.widget.ImageView background = shown(home).getView().findViewById(R.id.imgBG);
		waitUntil(() -> shadowOf(background.getDrawable()).getCreatedFromResId() == R.drawable.bg_splash);
	}

	@Test
	public void aReportTickedAsFavouriteInSearchShowsInPrincipal() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		favourites(home);
		ExpandableListView list = search(home);
		long packed = find(list, "Declaração de Matrícula");
		// The packed position is split into group and child indices, and the row is built straight
		// from the adapter, so the report need not be visible on screen.
		View row = list.getExpandableListAdapter().getChildView(ExpandableListView.getPackedPositionGroup(packed),
				ExpandableListView.getPackedPositionChild(packed), false, null, list);
		CheckBox favourite = row.findViewById(R.id.checkBox_favorite);
		assertFalse(favourite.isChecked());
		favourite.performClick();
		idle();
		assertTrue(favourite.isChecked());

		home.findViewById(R.id.home_btn_principal).performClick();
		DynamicGridView grid = favourites(home);
		waitUntil(() -> texts(grid).contains("Declaração de Matrícula"));
		// Four favourites are the three loaded at sign-in plus the one just ticked.
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void tappingAFavouriteOpensItsScreenOrBuildsItsPdf() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		DynamicGridView grid = favourites(home);
		// Index 1 is "Horário de Aulas" in the order asserted by the drag test; it opens its own
		// screen and no PDF is built.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		waitUntil(() -> shown(home) instanceof ClassTimes);

		home.findViewById(R.id.home_btn_principal).performClick();
		DynamicGridView again = favourites(home);
		// Boletim Escolar asks only for what the context holds, so it is built at once.
		again.performItemClick(again.getChildAt(2), 2, again.getItemIdAtPosition(2));
		assertPdfHandedOn(home, "Boletim_Escolar.pdf");
	}

	@Test
	public void searchListsTheCatalogueByCategory() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		ExpandableListView list = search(home);
		// One entry per report, with its group taken from Category descriptions, in adapter order.
		assertEquals(Arrays.asList("Acadêmico: Horário de Aulas", "Acadêmico: Calendário de Avaliações", "Acadêmico: Notas e Faltas",
				"Acadêmico: Boletim Escolar", "Acadêmico: Frequência por Disciplina", "Financeiro: Financeiro",
				"Financeiro: Extrato Financeiro", "Secretaria: Declaração de Matrícula"), catalogue(list));
		// The list itself shows the group title upper-cased, while the Category description keeps
		// its case.
		assertTrue(texts(list).contains("ACADÊMICO"));

		// a report named like a later report's sub-group stays a report beside that sub-group
		Category root = Category.createByReports(To.createByJson("{\"Reports\":[{\"Grupo\":\"Financeiro\",\"Descricao\":\"Extrato\"},"
				+ "{\"Grupo\":\"Financeiro.Extrato\",\"Descricao\":\"Extrato anual\"}]}", ReportResponse.class));
		List<Category> financeiro = root.getSubCategory().get(0).getSubCategory();
		assertEquals("Extrato", financeiro.get(0).getReport().getDescricao());
		// Index 0 is the report "Extrato"; index 1 is the sub-group, whose first child is "Extrato
		// anual".
		assertEquals("Extrato anual", financeiro.get(1).getSubCategory().get(0).getDescription());
	}

	@Test
	public void aReportWithParametersIsFilledInBuildReportAndItsPdfHandedToAViewer() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		View form = openReport(home, "Declaração de Matrícula", BuildReport.class);
		assertTrue(texts(form).contains("Finalidade"));

		withText(form, home.getString(R.string.user_params_selecione)).performClick();
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> options = new ArrayList<>();
		for (int i = 0; i < choices.getListView().getAdapter().getCount(); i++)
			options.add(choices.getListView().getAdapter().getItem(i).toString());
		assertEquals(Arrays.asList("Estágio", "Transporte escolar", "Benefício social", "Outros fins"), options);
		// Item 1 in the list asserted above is "Transporte escolar"; the choice is then confirmed
		// with the positive button.
		choices.getListView().performItemClick(null, 1, 1);
		choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		form.findViewById(R.id.build_report_btn_show).performClick();
		assertPdfHandedOn(home, "Declaração_de_Matrícula.pdf");
	}

	@Test
	public void anEmptyRequiredParameterIsCaughtAndTheServersErrorShown() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		View form = openReport(home, "Extrato Financeiro", BuildReport.class);
		EditText from = (EditText) withHint(form, "Vencimento de");
		EditText to = (EditText) withHint(form, "Vencimento até");

		// With only the start date filled in, the check happens on the device: a toast names the
		// empty field and no request is sent.
		from.setText("01/02/2024");
		form.findViewById(R.id.build_report_btn_show).performClick();
		assertEquals("O campo \"Vencimento até\" é obrigatório.", ShadowToast.getTextOfLatestToast());

		// 31 February does not exist. The test expects the server to reject the date and to quote
		// it back in year-month-day form, as "2024-02-31".
		to.setText("31/02/2024");
		form.findViewById(R.id.build_report_btn_show).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Data inválida em \"Vencimento até\": 2024-02-31."));
		// Every started intent is drained to make sure that no viewer was opened for the failed
		// report.
		for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity())
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());
	}

	@Test
	public void classTimesShowsTheWeekChosen() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		View screen = openReport(home, "Horário de Aulas", ClassTimes.class);
		java.util.Calendar monday = java.util.Calendar.getInstance();
		// With Monday as the first day of the week, setting DAY_OF_WEEK to MONDAY moves to the
		// Monday of the current week, even on a Sunday.
		monday.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		monday.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd/MM");
		String thisWeek = "Segunda-feira - " + day.format(monday.getTime());
		waitUntil(() -> texts(screen).contains(thisWeek));

		((Spinner) screen.findViewById(R.id.class_time_spr_week)).setSelection(2);
		monday.add(java.util.Calendar.DAY_OF_MONTH, 7);
		String nextWeek = "Segunda-feira - " + day.format(monday.getTime());
		waitUntil(() -> texts(screen).contains(nextWeek));
		assertFalse(texts(screen).contains(thisWeek));
	}

	@Test
	public void classEventsAreAddedToTheDeviceCalendar() {
		// Registering the provider under the "com.android.calendar" authority sends the app's
		// calendar reads and writes to the in-memory tables below.
		CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		// Permissions are granted before sign-in, so the sync never stops to ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR,
				android.Manifest.permission.WRITE_CALENDAR);
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		View screen = openReport(home, "Calendário de Avaliações", ClassEvents.class);
		waitUntil(() -> texts(screen).contains("Março de 2025"));

		screen.findViewById(R.id.btn_sync_calendar).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sync_toolbar).getVisibility());
		screen.findViewById(R.id.mark_all_synced).performClick();
		screen.findViewById(R.id.btn_do_sync).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.succes_sync_events)));

		// The sync is expected to create exactly one calendar and to put every event in it.
		assertEquals(1, calendar.rows("calendars").size());
		List<String> titles = new ArrayList<>();
		for (ContentValues event : calendar.rows("events"))
			titles.add(event.getAsString("title"));
		assertTrue(titles.containsAll(Arrays.asList("Carnaval. 04/03/2025", "Prova B1. Valor: 6.00 11/03/2025")));
		// One reminder row is expected per event row.
		assertEquals(titles.size(), calendar.rows("reminders").size());
	}

	@Test
	public void financeEntriesShowTheStudentsEntries() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		View screen = openReport(home, "Financeiro", SchoolFinanceEntries.class);
		waitUntil(() -> texts(screen).contains("Mensalidade 01/2025"));
		assertTrue(texts(screen).containsAll(Arrays.asList("FINANCEIRO", "10/01/25", "Pago", "Material didático 2025")));
	}

	@Test
	public void scoresOpenADisciplinesTestsAndAbsences() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		openReport(home, "Notas e Faltas", SchoolScores.class);
		waitUntil(() -> texts(shown(home).getView()).contains("Matemática"));
		android.widget.ListView scores = shown(home).getView().findViewById(R.id.school_scores_list);
		// Row 0 is expected to be "Matemática", which is asserted again on the detail screen.
		scores.performItemClick(scores.getChildAt(0), 0, scores.getItemIdAtPosition(0));
		waitUntil(() -> shown(home) instanceof SchoolScoresDetail);
		View detail = shown(home).getView();
		waitUntil(() -> texts(detail).contains("Prova B1 (11/03/2025)"));
		assertTrue(texts(detail).containsAll(Arrays.asList("Matemática", "B1", "7,0", "Faltas")));

		android.support.v4.view.ViewPager pager = detail.findViewById(R.id.viewpager_steps);
		// The absences page is the last page of the pager, and moving to it is what makes its
		// dates appear.
		assertEquals("Faltas", pager.getAdapter().getPageTitle(pager.getAdapter().getCount() - 1));
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitUntil(() -> texts(detail).contains("26/05/2025"));
	}

	@Test
	public void studentFacesListATeachersStudents() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		// Only the teacher's catalogue lists this report, which is why this test signs in with the
		// teacher tab.
		View screen = openReport(home, "Alunos da Turma", StudentFaces.class);
		waitUntil(() -> texts(screen).contains("Ana Clara Souza"));
		assertTrue(texts(screen).containsAll(Arrays.asList("ALUNOS DA TURMA", "RA 20230001", "Bruno Costa", "Camila Ferreira")));
	}

	// ---------------------------------------------------------------- helpers

	/** Principal's grid once the favourites have loaded. */
	private static DynamicGridView favourites(Home home) {
		waitUntil(() -> shown(home) instanceof Principal);
		DynamicGridView grid = shown(home).getView().findViewById(R.id.favoritesGrid);
		// Both visibility and a child count above zero are needed, because callers use getChildAt
		// at once.
		waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
		return grid;
	}

	/** Opens Search from Home's menu and returns its list once the catalogue is shown. */
	private static ExpandableListView search(Home home) {
		home.findViewById(R.id.home_btn_search).performClick();
		waitUntil(() -> shown(home) instanceof Search);
		ExpandableListView list = shown(home).getView().findViewById(R.id.search_list);
		// The adapter may still be null, or have no groups, while the catalogue loads, so both are
		// checked.
		waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	/** Group titles and report names of Search's list, as "GROUP: name". */
	private static List<String> catalogue(ExpandableListView list) {
		// The cast assumes that Search fills its list with a SubCategoryAdapter whose groups and
		// children are Category objects.
		SubCategoryAdapter adapter = (SubCategoryAdapter) list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				out.add(((Category) adapter.getGroup(g)).getDescription() + ": " + ((Category) adapter.getChild(g, c)).getDescription());
		return out;
	}

	/** Taps the report of that name in Search's list and returns its screen once shown. */
	private static View openReport(Home home, String name, Class<?> screen) {
		ExpandableListView list = search(home);
		long packed = find(list, name);
		int flat = list.getFlatListPosition(packed);
		// getChildAt takes an index among the visible rows, so the flat position is shifted by the
		// first visible one: flat 5 with first visible 2 gives child 3.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
		idle();
		waitUntil(() -> screen.isInstance(shown(home)));
		return shown(home).getView();
	}

	private static long find(ExpandableListView list, String name) {
		SubCategoryAdapter adapter = (SubCategoryAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (((Category) adapter.getChild(g, c)).getDescription().equals(name))
					return ExpandableListView.getPackedPositionForChild(g, c);
		// A name missing from every group fails the test with that name and does not return a
		// position.
		throw new AssertionError("no report " + name);
	}

	/**
	 * The device's calendar provider for the test (Robolectric has none): calendars, events and
	 * reminders kept as rows, selected and deleted by "COLUMN = ?".
	 */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Table name, taken from the URI's first path segment, maps to its rows in insertion
		 * order.
		 */
		private final java.util.Map<String, List<ContentValues>> tables = new java.util.HashMap<>();

		/**
		 * A list is created on first access so that query, insert, delete and the test's own
		 * assertions all share the same list for each table.
		 */
		List<ContentValues> rows(String table) {
			List<ContentValues> rows = tables.get(table);
			if (rows == null)
				tables.put(table, rows = new ArrayList<>());
			return rows;
		}

		/**
		 * A null selection matches every row; otherwise only the text before "=" names the column,
		 * and only args[0] is used.
		 */
		private static boolean matches(ContentValues row, String selection, String[] args) {
			if (selection == null)
				return true;
			String column = selection.split("=")[0].trim();
			// The stored value is compared as text, so a long id of 3 matches the argument "3".
			return String.valueOf(row.get(column)).equals(args[0]);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor has exactly the requested columns, and a column the row lacks comes back
			// as null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows(uri.getPathSegments().get(0)))
				if (matches(row, selection, args)) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++)
						values[i] = row.get(projection[i]);
					cursor.addRow(values);
				}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> rows = rows(uri.getPathSegments().get(0));
			ContentValues row = new ContentValues(values);
			// Ids start at 1 and equal the list size after the add, so the id in the returned URI
			// and the row's "_id" agree.
			row.put("_id", (long) rows.size() + 1);
			rows.add(row);
			// The query part is cleared, so the returned URI is the table path with the new id
			// appended.
			return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<ContentValues> rows = rows(uri.getPathSegments().get(0));
			int before = rows.size();
			// The return value is the number of rows actually removed, which is 0 when nothing
			// matches.
			rows.removeIf(row -> matches(row, selection, args));
			return before - rows.size();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates are ignored: no row changes, and 0 rows are reported.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Sends a touch event at the centre of a cell of the grid. */
	private static void touch(DynamicGridView grid, int action, View cell) {
		// The event lands at the cell's centre: with left 0 and right 200, x is 100.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
		// The main looper is idled after each event so that work the grid posts while handling it
		// runs before the next event arrives.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The started intent shows a PDF that BuildReportApi saved under file_dir_path. */
	private static void assertPdfHandedOn(Home home, String name) {
		// The one-slot array lets the lambda record the intent it found.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// All started intents are drained and permission requests skipped, so the last other
			// intent is the one checked.
			for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity())
				if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()))
					found[0] = i;
			return found[0] != null;
		});
		Intent viewer = found[0];
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The resource string is appended straight to the storage path, so it has to carry its own
		// leading separator.
		File pdf = new File(android.os.Environment.getExternalStorageDirectory() + home.getString(R.string.file_dir_path), name);
		assertTrue(pdf.isFile());
		// The size check asserts that the file has real content, not just an empty file.
		assertTrue(pdf.length() > 300);
	}

	private static View withText(View root, String text) {
		// The whole text must be equal, not just contain the given text.
		return find(root, v -> v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()));
	}

	private static View withHint(View root, String hint) {
		// Fields without a hint are skipped, and only EditText hints are compared.
		return find(root, v -> v instanceof EditText && ((EditText) v).getHint() != null && hint.equals(((EditText) v).getHint().toString()));
	}
}
