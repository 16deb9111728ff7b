/*
 * Robolectric tests that sign in to Home as a student or a teacher, drive its screens by clicking
 * views and selecting list and spinner positions, and check what the screens show. They also check
 * what is written to external storage or to SchoolClassPostsDB, and what comes back when a screen
 * is opened again. Lists fill after their screen appears, so each step waits until the expected
 * fragment is shown and its adapter is set before it reads any row. The private helpers at the end
 * look views up by id in whatever fragment shown(home) returns at that moment, so they must run
 * after the screen they read has opened.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassPostsDB;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.ContextTeacherFragment;
import com.velsatro.vmobile.ui.fragment.DisciplineFiles;
import com.velsatro.vmobile.ui.fragment.Material;
import com.velsatro.vmobile.ui.fragment.SchoolApprovalAttendance;
import com.velsatro.vmobile.ui.fragment.SchoolAttendance;
import com.velsatro.vmobile.ui.fragment.SchoolAttendanceContent;
import com.velsatro.vmobile.ui.fragment.SchoolClassPostReceivers;
import com.velsatro.vmobile.ui.fragment.SchoolClassPosts;
import com.velsatro.vmobile.ui.fragment.SchoolClasses;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's classes: course material, attendance launching and approval, and class posts, from
 * Home's menus against the stub server.
 */
public class TeachingTest extends AppTest {

	// ---------------------------------------------------------------- material

	@Test
	public void studentOpensADisciplinesFilesAndADownloadedFileGoesToAViewer() throws Exception {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		home.findViewById(R.id.home_btn_material).performClick();
		// waitForList returns only once Material is the shown fragment and its list has an adapter
		// and at least one laid-out child, so getChildAt(0) is not null here.
		ListView disciplines = waitForList(home, Material.class, R.id.material_list);
		assertEquals("Matemática - 3º Ano A", texts(disciplines.getChildAt(0)).get(0));

		// Clicking the first discipline replaces Material with DisciplineFiles, whose list is
		// awaited the same way.
		disciplines.performItemClick(disciplines.getChildAt(0), 0, 0);
		ListView files = waitForList(home, DisciplineFiles.class, R.id.discipline_files_list);
		assertTrue(texts(files).toString(), texts(files.getChildAt(0)).contains("Funções exponenciais (resumo)"));

		files.performItemClick(files.getChildAt(0), 0, 0);
		// Home asked for the storage permission when it started; the viewer comes after it.
		Intent[] started = new Intent[1];
		// Started activities are drained one by one until an ACTION_VIEW intent appears. The
		// one-element array lets the lambda keep that intent, since a lambda may only capture
		// effectively final locals.
		waitUntil(() -> {
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
				started[0] = next;
			return started[0] != null;
		});
		Intent viewer = started[0];
		// The viewer must be asked for the PDF MIME type and a URI whose path ends in the
		// downloaded file's name.
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getData().toString(), viewer.getData().toString().endsWith("/funcoes_exponenciais.pdf"));
		// The saved copy sits under external storage plus the app's file_dir_path string.
		// Comparing its bytes with the classpath copy checks that the whole file was written and
		// not only created.
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory()
				+ home.getString(R.string.file_dir_path), "funcoes_exponenciais.pdf");
		// try-with-resources closes both streams even when the byte comparison fails.
		try (InputStream in = new java.io.FileInputStream(saved);
				InputStream served = getClass().getResourceAsStream("/stubserver/files/teaching/funcoes_exponenciais.pdf")) {
			assertArrayEquals(readAll(served), readAll(in));
		}
	}

	@Test
	public void contextWithoutTheFileServiceShowsNoDisciplines() {
		Home home = signIn(R.id.buttonAluno, "aluno", "aluno123");
		// Tapping the selected-context label opens a list dialog. clickOnItem(1) picks its second
		// entry, which the next assertion shows to be the 2024 class.
		shown(home).getView().findViewById(R.id.principal_selected_context_text).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("Ensino Médio - 2º Ano A - 2024", home.getCurrentContext().getContexto());

		home.findViewById(R.id.home_btn_material).performClick();
		// For this context the material button only raises a toast, so the test waits on the toast
		// text and not on a list.
		waitUntil(() -> "Sem disciplinas no momento.".equals(ShadowToast.getTextOfLatestToast()));
		ListView disciplines = (ListView) shown(home).getView().findViewById(R.id.material_list);
		// The list is accepted either with no adapter or with an empty one, since both show no
		// disciplines.
		assertTrue(disciplines.getAdapter() == null || disciplines.getAdapter().getCount() == 0);
	}

	// ---------------------------------------------------------------- attendance

	@Test
	public void teacherLaunchesAttendanceOfASubClassDayAndReopensIt() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		switchTeacherContext(home, "Matemática - 3º Ano B - 2025");
		home.findViewById(R.id.home_btn_school_attendance).performClick();
		// The steps spinner must reach exactly five entries, and index 4 holds "4º Bimestre",
		// which is why openDay is given step 4.
		Spinner steps = waitForSpinner(home, SchoolAttendance.class, R.id.school_attendance_spr_steps, 5);
		assertEquals("4º Bimestre", steps.getAdapter().getItem(4).toString());

		ListView students = openDay(home, 4, "Turma 1 - Laboratório A", "06/11/2025");
		Spinner days = (Spinner) shown(home).getView().findViewById(R.id.school_attendance_spr_launch_date);
		// The days spinner starts with a prompt entry, so the four dates sit at indices 1 to 4.
		assertEquals("[selecione uma data, 04/11/2025, 06/11/2025, 11/11/2025, 18/11/2025]", items(days).toString());
		assertEquals(2, students.getAdapter().getCount());
		CheckBox felipe = presence(students, "Felipe Rocha");
		CheckBox gabriela = presence(students, "Gabriela Nunes");
		// The starting presence comes from the loaded data: Felipe present, Gabriela absent.
		assertTrue(felipe.isChecked());
		assertFalse(gabriela.isChecked());

		// Each click flips one box, so after saving the states should be swapped.
		felipe.performClick();
		gabriela.performClick();
		shown(home).getView().findViewById(R.id.school_attendance_btn_save).performClick();
		closeDialog("Lançamento de frequência foi enviado com sucesso");

		// Reopening the same day reads the students again, and the swapped states show that the
		// save was kept.
		students = openDay(home, 4, "Turma 1 - Laboratório A", "06/11/2025");
		assertFalse(presence(students, "Felipe Rocha").isChecked());
		assertTrue(presence(students, "Gabriela Nunes").isChecked());
	}

	/**
	 * With lesson content (the mcc002 resources), a sub-class's days and then its students load;
	 * the content given is sent and shows when the day is opened again.
	 */
	@Test
	@Config(qualifiers = "mcc002")
	public void withContentASubClassDaySendsItsLessonContent() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		switchTeacherContext(home, "Matemática - 3º Ano B - 2025");
		home.findViewById(R.id.home_btn_school_attendance).performClick();
		// With the mcc002 resources the attendance button opens SchoolAttendanceContent instead of
		// SchoolAttendance. Its steps spinner uses the same id and the same five entries.
		waitForSpinner(home, SchoolAttendanceContent.class, R.id.school_attendance_spr_steps, 5);
		ListView students = openDay(home, 4, "Turma 1 - Laboratório A", "06/11/2025");
		assertEquals(2, students.getAdapter().getCount());

		// The content radio button shows layoutContent, whose list holds one row per lesson
		// period.
		shown(home).getView().findViewById(R.id.radioButtonContent).performClick();
		ListView periods = (ListView) shown(home).getView().findViewById(R.id.school_content_list_times);
		assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.layoutContent).getVisibility());
		((EditText) row(periods, 0).findViewById(R.id.school_content_item_content_given)).setText("Funções afins");
		shown(home).getView().findViewById(R.id.school_attendance_btn_save).performClick();
		closeDialog("Lançamento de frequência e conteúdo foi enviado com sucesso");

		// periods is the same ListView found before the save. This works because openDay reads the
		// same fragment view, which its list refills with the stored content.
		openDay(home, 4, "Turma 1 - Laboratório A", "06/11/2025");
		assertEquals("Funções afins", text(row(periods, 0), R.id.school_content_item_content_given));
	}

	// ---------------------------------------------------------------- approval

	@Test
	public void teacherApprovesAnAbsenceAndSeesItAgain() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		openFromMore(home, R.id.more_items_school_approval_container);
		Spinner steps = waitForSpinner(home, SchoolApprovalAttendance.class, R.id.school_approval_spr_steps, 5);
		Spinner days = (Spinner) shown(home).getView().findViewById(R.id.school_approval_spr_launch_date);
		// The approval screen fills its days spinner without a step being chosen, so 03/11/2025
		// can be checked before any step is selected.
		waitUntil(() -> days.getAdapter() != null);
		assertTrue(items(days).contains("03/11/2025"));

		steps.setSelection(4);
		ListView students = selectApprovalDay(home, "03/11/2025");
		// Five students are listed for 03/11/2025, and Bruno's justification box starts unchecked.
		assertEquals(5, students.getAdapter().getCount());
		CheckBox bruno = justified(students, "Bruno Costa");
		assertFalse(bruno.isChecked());
		bruno.performClick();
		((CheckBox) shown(home).getView().findViewById(R.id.school_approval_portal_cbx)).performClick();
		shown(home).getView().findViewById(R.id.school_approval_btn_save).performClick();
		closeDialog("Aprovação de frequência foi enviada com sucesso");
		// After the success dialog is closed, the student list is hidden until a day is chosen
		// again.
		assertEquals(View.GONE, students.getVisibility());

		// Selecting another day first matters: a Spinner reports a selection only when the
		// position changes, so reselecting 03/11/2025 directly would not reload its students.
		selectApprovalDay(home, "05/11/2025");
		students = selectApprovalDay(home, "03/11/2025");
		assertTrue(justified(students, "Bruno Costa").isChecked());
		assertTrue(((CheckBox) shown(home).getView().findViewById(R.id.school_approval_portal_cbx)).isChecked());
	}

	// ---------------------------------------------------------------- class posts

	@Test
	public void teacherPostsToAClassAndSeesWhoReceivedIt() {
		Home home = openClassPosts();
		EditText message = (EditText) shown(home).getView().findViewById(R.id.school_class_posts_message);
		message.setText("Prova de logaritmos na sexta-feira.");
		shown(home).getView().findViewById(R.id.school_class_posts_send).performClick();
		// The post counts as sent only when the local store holds exactly one item and that item's
		// message id is above zero.
		waitUntil(() -> {
			List<SchoolClassNotificationRequest> kept = new SchoolClassPostsDB(home).getItems();
			return kept.size() == 1 && kept.get(0).getMessageId() > 0;
		});
		SchoolClassNotificationRequest kept = new SchoolClassPostsDB(home).getItems().get(0);
		// "1001" is the code of the first class in the list that openClassPosts tapped.
		assertEquals("1001", kept.getCodTurmaDisc());
		assertEquals("Prova de logaritmos na sexta-feira.", kept.getText());
		// The message field is cleared after a successful send.
		assertEquals("", message.getText().toString());

		ListView posts = (ListView) shown(home).getView().findViewById(R.id.school_class_posts_list);
		View row = row(posts, 0);
		assertTrue(texts(row).contains("Prova de logaritmos na sexta-feira."));
		// Tapping the post's row opens its receivers. Five students are listed, and the first
		// shows the "Não Lida" state.
		row.performClick();
		ListView receivers = waitForList(home, SchoolClassPostReceivers.class, R.id.school_posts_receivers_list);
		assertEquals(5, receivers.getAdapter().getCount());
		List<String> first = texts(row(receivers, 0));
		assertTrue(first.toString(), first.contains("Ana Clara Souza") && first.contains("Não Lida"));
	}

	@Test
	public void anEmptyPostIsRefusedBeforeSending() {
		Home home = openClassPosts();
		// The send button is pressed with the message field left empty.
		shown(home).getView().findViewById(R.id.school_class_posts_send).performClick();
		idle();
		assertEquals(home.getString(R.string.empty_message_error), ShadowToast.getTextOfLatestToast());
		// Nothing reaches SchoolClassPostsDB when the message is empty; only the
		// empty_message_error toast appears.
		assertTrue(new SchoolClassPostsDB(home).getItems().isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	/** A teacher's More -> class notification -> the first class's posts. */
	private Home openClassPosts() {
		Home home = signIn(R.id.buttonProfessor, "professor", "prof123");
		openFromMore(home, R.id.more_items_school_class_notification_container);
		ListView classes = waitForList(home, SchoolClasses.class, R.id.school_classes_list);
		// The class list opens SchoolClassPosts during idle(), so the test checks it straight away
		// without a wait.
		classes.performItemClick(classes.getChildAt(0), 0, 0);
		idle();
		assertTrue(shown(home) instanceof SchoolClassPosts);
		return home;
	}

	/** Picks a teacher's context through Principal's context label and the context list. */
	private void switchTeacherContext(Home home, String name) {
		shown(home).getView().findViewById(R.id.principal_selected_context_text).performClick();
		idle();
		assertTrue(shown(home) instanceof ContextTeacherFragment);
		RecyclerView contexts = (RecyclerView) shown(home).getView().findViewById(R.id.recycler_view_context);
		// A RecyclerView creates its child rows only when it is measured and laid out, so without
		// these calls getChildCount() would be 0. The fixed 1080 by 1920 size decides how many
		// context rows exist to search.
		contexts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		contexts.layout(0, 0, 1080, 1920);
		View target = null;
		// When several rows contain the name, the last of them is kept.
		for (int i = 0; i < contexts.getChildCount(); i++)
			if (texts(contexts.getChildAt(i)).contains(name))
				target = contexts.getChildAt(i);
		assertNotNull(name, target);
		// The click goes to the view in the row that carries the click listener, which may not be
		// the row itself.
		find(target, View::hasOnClickListeners).performClick();
		idle();
		assertEquals(name, home.getCurrentContext().getContexto());
	}

	/** Selects step, sub-class and day on the attendance screen and waits for its students. */
	private ListView openDay(Home home, int step, String subClass, String day) {
		View screen = shown(home).getView();
		Spinner steps = (Spinner) screen.findViewById(R.id.school_attendance_spr_steps);
		Spinner classes = (Spinner) screen.findViewById(R.id.school_attendance_spr_class);
		Spinner days = (Spinner) screen.findViewById(R.id.school_attendance_spr_launch_date);
		ListView students = (ListView) screen.findViewById(R.id.school_attendance_list_students);
		// Choosing a step makes the screen load its sub-classes and the whole class's days.
		steps.setSelection(step);
		// The sub-class spinner first loads the whole class's days ("Nenhuma").
		waitUntil(() -> classes.getAdapter() != null && days.getAdapter() != null && items(days).size() > 1);
		idle();
		// Choosing the sub-class reloads the days spinner with that sub-class's dates.
		classes.setSelection(items(classes).indexOf(subClass));
		waitUntil(() -> days.getAdapter() != null && items(days).contains(day));
		// The sub-class's days may arrive twice, the second list resetting the date: the day is
		// picked again then, as a user would.
		for (int i = 0; i < 3 && !day.equals(String.valueOf(days.getSelectedItem())); i++) {
			// At most three attempts are made. When the day is already the selected item, the loop
			// does not run and the list is returned as it stands.
			days.setSelection(items(days).indexOf(day));
			waitUntil(() -> students.getVisibility() == View.VISIBLE && students.getAdapter() != null);
			idle();
		}
		return students;
	}

	private ListView selectApprovalDay(Home home, String day) {
		View screen = shown(home).getView();
		Spinner days = (Spinner) screen.findViewById(R.id.school_approval_spr_launch_date);
		ListView students = (ListView) screen.findViewById(R.id.school_approval_list_students);
		// The old adapter is kept so that the wait ends only when a new one replaces it; otherwise
		// the previous day's list could pass as loaded.
		Adapter before = students.getAdapter();
		days.setSelection(items(days).indexOf(day));
		waitUntil(() -> students.getVisibility() == View.VISIBLE && students.getAdapter() != before);
		// Robolectric's spinner reports the selection at setSelection and again at the next layout,
		// so the students load twice: the list shows the last answer.
		settle();
		return students;
	}

	/** The first check box (first school time) of a student's row. */
	private static CheckBox presence(ListView students, String name) {
		return (CheckBox) find(row(students, name), v -> v instanceof CheckBox);
	}

	private static CheckBox justified(ListView students, String name) {
		// The justification box is check_a in the student's approval row.
		return (CheckBox) row(students, name).findViewById(R.id.student_approval_item_check_a);
	}

	private static View row(ListView students, String name) {
		// The student's row is found by name, so the order of the loaded list does not matter to
		// the tests.
		return row(students, positionOf(students, name));
	}

	private static List<String> items(Spinner spinner) {
		// The method returns an empty list when the spinner has no adapter yet. Callers can then
		// use size, contains and indexOf on a spinner that has not loaded, without a null check.
		List<String> out = new ArrayList<>();
		if (spinner.getAdapter() != null)
			for (int i = 0; i < spinner.getAdapter().getCount(); i++)
				out.add(spinner.getAdapter().getItem(i).toString());
		return out;
	}

	private static ListView waitForList(Home home, Class<?> screen, int id) {
		// The wait also needs at least one laid-out child. A screen whose list stays empty
		// therefore never satisfies it, which is why the test with no disciplines waits on its
		// toast instead.
		waitUntil(() -> screen.isInstance(shown(home)) && shown(home).getView() != null
				&& ((ListView) shown(home).getView().findViewById(id)).getAdapter() != null
				&& ((ListView) shown(home).getView().findViewById(id)).getChildCount() > 0);
		return (ListView) shown(home).getView().findViewById(id);
	}

	private static Spinner waitForSpinner(Home home, Class<?> screen, int id, int count) {
		// The count must match exactly, so a spinner still holding only part of its entries does
		// not end the wait.
		waitUntil(() -> screen.isInstance(shown(home)) && shown(home).getView() != null
				&& ((Spinner) shown(home).getView().findViewById(id)).getAdapter() != null
				&& ((Spinner) shown(home).getView().findViewById(id)).getAdapter().getCount() == count);
		return (Spinner) shown(home).getView().findViewById(id);
	}

	/** Waits for the information dialog with this message and presses its button. */
	private static void closeDialog(String message) {
		// Every shown dialog is scanned, not just the latest, because another dialog may be on
		// top. Only a showing support AlertDialog whose message text equals the argument is taken;
		// a framework android.app.AlertDialog fails the instanceof check.
		AlertDialog[] found = new AlertDialog[1];
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView text = d instanceof AlertDialog && d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
				if (text != null && message.equals(text.getText().toString()))
					found[0] = (AlertDialog) d;
			}
			return found[0] != null;
		});
		// The positive button closes the dialog, and idle() lets whatever the screen does after
		// that run before the test goes on.
		found[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
