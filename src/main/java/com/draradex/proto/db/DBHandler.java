/*
 * Keeps tasks in a task table and each task's seven weekday minute counts in a week table keyed by
 * the task's _id, through an SQLiteOpenHelper that creates both tables the first time the database
 * is opened. Callers must call open before any query or update and close afterwards. Each reader
 * copies rows into plain Task or Week objects and closes its cursor before returning. updateTask
 * writes both tables in one transaction.
 */
package com.draradex.proto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draradex.proto.model.Task;
import com.draradex.proto.model.Week;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks and their weekday minutes, in SQLite. Dates are stored as yyyyMMdd integers.
 */
public class DBHandler {
	/**
	 * toTask reads these columns by position, so this order must match the Task constructor's
	 * arguments.
	 */
	private static final String[] TASK_COLUMNS = {"_id", "title", "total", "unit", "start_time", "end_time"};
	/**
	 * Sunday to Saturday. getWeek reads by position and updateTask pairs index i with
	 * allocatedTime[i], so this order is the day order.
	 */
	private static final String[] WEEK_COLUMNS = {"sun", "mon", "tues", "wednes", "thurs", "fri", "satur"};
	
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;
	
	public DBHandler(Context context) {
		helper = new SQLiteOpenHelper(context, "proto.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE task (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, "
						+ "total INTEGER NOT NULL, unit TEXT NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER NOT NULL)");
				db.execSQL("CREATE TABLE week (task_id INTEGER PRIMARY KEY REFERENCES task(_id), "
						+ "sun INTEGER, mon INTEGER, tues INTEGER, wednes INTEGER, thurs INTEGER, fri INTEGER, satur INTEGER)");
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}
	
	public void open() {
		// The first call on a new device runs onCreate above.
		db = helper.getWritableDatabase();
	}
	
	public void close() {
		helper.close();
	}
	
	public List<Task> getTasks() {
		List<Task> tasks = new ArrayList<Task>();
		// Sorted by _id, so older tasks come first and the index list keeps a stable order.
		Cursor c = db.query("task", TASK_COLUMNS, null, null, null, null, "_id");
		while (c.moveToNext()) {
			tasks.add(toTask(c));
		}
		c.close();
		return tasks;
	}
	
	public Task getTask(long id) {
		Cursor c = db.query("task", TASK_COLUMNS, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
		// Null when no row has this id.
		Task task = c.moveToFirst() ? toTask(c) : null;
		c.close();
		return task;
	}
	
	private Task toTask(Cursor c) {
		return new Task(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5));
	}
	
	/** A task with no weekday row yet gets 0 minutes on every day. */
	public Week getWeek(long taskId) {
		Week week = new Week();
		Cursor c = db.query("week", WEEK_COLUMNS, "task_id = ?", new String[] {String.valueOf(taskId)}, null, null, null);
		if (c.moveToFirst()) {
			week.setSun(c.getInt(0));
			week.setMon(c.getInt(1));
			week.setTues(c.getInt(2));
			week.setWednes(c.getInt(3));
			week.setThurs(c.getInt(4));
			week.setFri(c.getInt(5));
			week.setSatur(c.getInt(6));
		}
		c.close();
		return week;
	}
	
	/** allocatedTime holds the minutes from Sunday (0) to Saturday (6). */
	public void updateTask(long id, String name, int range, String unit, int startTime, int endTime, int[] allocatedTime) {
		ContentValues task = new ContentValues();
		task.put("title", name);
		task.put("total", range);
		task.put("unit", unit);
		task.put("start_time", startTime);
		task.put("end_time", endTime);
		ContentValues week = new ContentValues();
		week.put("task_id", id);
		// allocatedTime needs at least seven entries; a shorter array throws here, before the
		// transaction starts.
		for (int i = 0; i < WEEK_COLUMNS.length; i++) {
			week.put(WEEK_COLUMNS[i], allocatedTime[i]);
		}
		// The task edit and its weekday row are written together or not at all, because
		// endTransaction without setTransactionSuccessful rolls both back.
		db.beginTransaction();
		try {
			db.update("task", task, "_id = ?", new String[] {String.valueOf(id)});
			// task_id is the week table's primary key, so replace inserts a row for a task that
			// has none and overwrites the existing row otherwise.
			db.replace("week", null, week);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
