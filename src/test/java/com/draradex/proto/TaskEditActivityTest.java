/*
 * Drives the launcher and the edit screen under Robolectric against a real SQLite file. storeTask
 * seeds one task, openTask reaches the editor the way a user does, and each test checks the screen
 * text and then rereads the database through DBHandler. The helpers click views, press buttons
 * inside the time dialog, pick dates and trigger the save menu item. Stored values are read back
 * only after save has run.
 */
package com.draradex.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draradex.proto.db.DBHandler;
import com.draradex.proto.index.TaskIndexActivity;
import com.draradex.proto.model.Task;
import com.draradex.proto.model.Week;
import com.draradex.proto.view.TaskEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskEditActivityTest {
	private DBHandler db;

	/** One task, 수학, 300 쪽 from 2026-12-01 to 2026-12-31, 150 minutes on Sunday and 90 on Monday. */
	@Before
	public void storeTask() {
		Application app = RuntimeEnvironment.getApplication();
		db = new DBHandler(app);
		// Opening once makes the helper create the tables, so the raw inserts below write into
		// that schema.
		db.open();
		db.close();
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("proto.db").getPath(), null, 0);
		// On an empty table AUTOINCREMENT gives this row _id 1, which the week row and storedTask
		// rely on.
		sql.execSQL("INSERT INTO task (title, total, unit, start_time, end_time) VALUES ('수학', 300, '쪽', 20261201, 20261231)");
		sql.execSQL("INSERT INTO week (task_id, sun, mon, tues, wednes, thurs, fri, satur) VALUES (1, 150, 90, 0, 0, 0, 0, 0)");
		sql.close();
	}

	/** Starts the launcher and chooses the task, as a user does. */
	private TaskEditActivity openTask() {
		TaskIndexActivity index = Robolectric.buildActivity(TaskIndexActivity.class).setup().get();
		shadowOf(index.getListView()).performItemClick(0);
		// The intent the launcher started carries the tapped task's id, so building the editor
		// from it loads task 1.
		return Robolectric.buildActivity(TaskEditActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	private static String text(TaskEditActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(TaskEditActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private Task storedTask() {
		db.open();
		Task task = db.getTask(1);
		db.close();
		return task;
	}

	@Test
	public void launcherOpensTheStoredTaskForEditing() {
		TaskEditActivity edit = openTask();
		assertEquals("할 일 관리", edit.getSupportActionBar().getTitle());
		assertEquals("수정하기", text(edit, R.id.new_subject));
		assertEquals("수학", text(edit, R.id.nameEd));
		assertEquals("300", text(edit, R.id.totalEd));
		assertEquals("쪽", text(edit, R.id.unitEd));
		assertEquals("2026-12-1", text(edit, R.id.startBtn));
		assertEquals("2026-12-31", text(edit, R.id.endBtn));
		// 150 stored minutes show as 2 hours 30 minutes, and Sunday is the day shown before any
		// weekday is clicked.
		assertEquals("일요일 : 2 시간30 분", text(edit, R.id.dailyTime));
	}

	/** Opens the time dialog from dailyTime and presses the given buttons in it. */
	private static Dialog timeDialog(TaskEditActivity a, int... buttons) {
		click(a, R.id.dailyTime);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : buttons) {
			dialog.findViewById(id).performClick();
		}
		return dialog;
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void save(TaskEditActivity a) {
		shadowOf(a).clickMenuItem(R.id.menu_add_task);
	}

	@Test
	public void weekdayButtonShowsItsMinutesAndTakesTheDialogsTime() {
		TaskEditActivity edit = openTask();
		click(edit, R.id.mondayBtn);
		assertEquals("월요일 : 1 시간30 분", text(edit, R.id.dailyTime));
		// The dialog starts at 0 hours 0 minutes, so one hourUp followed by the input button gives
		// Monday 60 minutes, while Sunday's 150 must stay untouched.
		timeDialog(edit, R.id.hourUp, R.id.dailyInputBtn);
		save(edit);
		db.open();
		Week week = db.getWeek(1);
		db.close();
		assertEquals(60, week.getMon());
		assertEquals(150, week.getSun());
	}

	@Test
	public void timeDialogStoresHoursAndMinutesForTheChosenDay() {
		TaskEditActivity edit = openTask();
		// One step each gives 1 hour and 10 minutes, so the minute button moves in steps of ten.
		Dialog dialog = timeDialog(edit, R.id.hourUp, R.id.minuteUp, R.id.dailyInputBtn);
		assertEquals("투자할 시간", shadowOf(dialog).getTitle());
		assertFalse(dialog.isShowing());
		// Until a day is clicked again, the label shows only the time, without the weekday name.
		assertEquals("1 시간 10 분", text(edit, R.id.dailyTime));
		click(edit, R.id.sundayBtn);
		assertEquals("일요일 : 1 시간10 분", text(edit, R.id.dailyTime));
	}

	@Test
	public void hourAndMinuteButtonsWrapAround() {
		// From 0, one step down wraps the hour to 23 and the minute to 50; one step up from there
		// wraps both back to 0.
		Dialog dialog = timeDialog(openTask(), R.id.hourDown, R.id.minuteDown);
		assertEquals("23", dialogText(dialog, R.id.hourTv));
		assertEquals("50", dialogText(dialog, R.id.minuteTv));
		dialog.findViewById(R.id.hourUp).performClick();
		dialog.findViewById(R.id.minuteUp).performClick();
		assertEquals("0", dialogText(dialog, R.id.hourTv));
		assertEquals("0", dialogText(dialog, R.id.minuteTv));
	}

	/** Opens the date picker from a date button, as a user taps it, and picks a date. */
	private static void pickDate(TaskEditActivity a, int button, int year, int month, int day) {
		click(a, button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are 0-based here, as in DatePicker.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run the tasks the click posted, so the button text is set before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void datePickersSetTheDatesThatAreSaved() {
		TaskEditActivity edit = openTask();
		// Months 0 and 1 appear on the buttons as 1 and 2, unpadded, and are stored as 20270105
		// and 20270210.
		pickDate(edit, R.id.startBtn, 2027, 0, 5);
		pickDate(edit, R.id.endBtn, 2027, 1, 10);
		assertEquals("2027-1-5", text(edit, R.id.startBtn));
		assertEquals("2027-2-10", text(edit, R.id.endBtn));
		save(edit);
		Task task = storedTask();
		assertEquals(20270105, task.getStartTime());
		assertEquals(20270210, task.getEndTime());
	}

	@Test
	public void saveWritesTheTaskAndGoesBackToTheList() {
		TaskEditActivity edit = openTask();
		((EditText) edit.findViewById(R.id.nameEd)).setText("수학 \"정석\"");
		((EditText) edit.findViewById(R.id.totalEd)).setText("400");
		((EditText) edit.findViewById(R.id.unitEd)).setText("장");
		save(edit);
		Task task = storedTask();
		// The double quotes typed into the name come back as single quotes, both in the database
		// and in the reopened list.
		assertEquals("수학 '정석'", task.getTitle());
		assertEquals(400, task.getRange());
		assertEquals("장", task.getUnit());
		assertTrue(edit.isFinishing());
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(TaskIndexActivity.class.getName(), next.getComponent().getClassName());
		// A fresh launcher built from that intent rereads the database, so its first row shows the
		// saved title.
		ListView list = Robolectric.buildActivity(TaskIndexActivity.class, next).setup().get().getListView();
		assertEquals("수학 '정석'", list.getAdapter().getItem(0));
	}

	@Test
	public void saveRefusesBadInputWithAToast() {
		TaskEditActivity edit = openTask();
		int[] fields = {R.id.nameEd, R.id.totalEd, R.id.totalEd, R.id.unitEd};
		// A blank name or unit, an empty range and a non-integer range each get their own toast.
		// Each field is restored afterwards, so only one input is bad per save.
		String[] bad = {" ", "", "1.5", " "};
		String[] toasts = {"할 일의 이름을 입력해주세요.", "범위를 입력해주세요.", "범위에는 숫자를 입력해주세요.", "단위를 입력해주세요."};
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) edit.findViewById(fields[i]);
			String good = field.getText().toString();
			field.setText(bad[i]);
			save(edit);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			field.setText(good);
		}
		// Month 11 makes the end date 2026-12-01, the same day as the start, and an equal date is
		// refused too.
		pickDate(edit, R.id.endBtn, 2026, 11, 1);
		save(edit);
		assertEquals("목표일은 시작일 이후로 설정해야됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// After every refusal the stored row still has the seeded end date and title.
		Task task = storedTask();
		assertEquals(20261231, task.getEndTime());
		assertEquals("수학", task.getTitle());
	}
}
