/*
 * Edits an existing task, loaded by the id in the launching intent: its name, range, unit, start
 * and end dates, and the minutes allotted to each weekday. init reads the task and its Week, fills
 * the views and wires the weekday buttons, which set weekStatus so the time dialog knows which day
 * of the shared Week to change. The date buttons set datepickerCheck before opening a picker, so
 * the single date listener knows which Calendar to update. The menu item checks the inputs and
 * passes them to dbUpdateModule, which writes the task and returns to the task index.
 */
package com.draradex.proto.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draradex.proto.R;
import com.draradex.proto.db.DBHandler;
import com.draradex.proto.index.TaskIndexActivity;
import com.draradex.proto.lib.Allot;
import com.draradex.proto.lib.Globallib;
import com.draradex.proto.model.Task;
import com.draradex.proto.model.Week;

import java.text.ParseException;
import java.util.Calendar;

public class TaskEditActivity extends SherlockActivity {
	/**
	 * Built when the activity object is created; each use below is bracketed by open() and
	 * close().
	 */
	private DBHandler dbHandler = new DBHandler(this);
	
	private Week week;
	private TextView new_subject, dailyTime, hourTv, minuteTv;
	private EditText nameEd, totalEd, unitEd;
	private Task task;
	
	private Button startBtn, endBtn;
	static final int START_DATE_DIALOG_ID = 0;
	static final int END_DATE_DIALOG_ID = 1;
	/**
	 * 1 means the start picker is open, 2 the end picker, 0 none; the shared mDateSetListener
	 * reads it to pick the target Calendar.
	 */
	private int datepickerCheck = 0;
	
	/**
	 * startTime and endTime are shared by init, the date pickers and the save path; if parsing in
	 * init fails they keep the moment the activity was created.
	 */
	Calendar startTime = Calendar.getInstance();
	Calendar endTime = Calendar.getInstance();
	
	private long taskId;
	private int weekStatus = 0; // 일요일 0 ~ 토요일 6
	
	/**
	 * Routes the two date buttons. The flag must be set before showDialog, because the listener
	 * that receives the chosen date only sees the flag.
	 */
	public void btnOnClick(View v) {
		if(v.getId() == R.id.startBtn) {
			datepickerCheck = 1;
			showDialog(START_DATE_DIALOG_ID);
		} else if(v.getId() == R.id.endBtn) {
			datepickerCheck = 2;
			showDialog(END_DATE_DIALOG_ID);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_edit);
		// init runs after setContentView, because every findViewById call in it needs the inflated
		// layout.
		init();
	}
	
	/**
	 * Splits a minute count into hours and minutes and leaves out a zero part: 90 gives "1 시간30
	 * 분", 120 gives "2 시간", and 0 gives "0 분", since hour 0 is tested first.
	 */
	private void dailyTimeSetText(int time, String day) {
		int hour = time / 60;
		int minute = time % 60;
		if(hour == 0) {
			dailyTime.setText(day + " : " + minute + " 분");
		} else if(minute == 0) {
			dailyTime.setText(day + " : " + hour + " 시간");
		} else {
			dailyTime.setText(day + " : " + hour + " 시간" + minute + " 분");
		}
	}
	
	private void init() {
		Globallib.setActionbar(getSupportActionBar(), this);

		Intent i = getIntent();
		// Defaults to 0 when the intent carries no "id" extra; the same id selects both the task
		// and its week.
		taskId = i.getLongExtra("id", 0);

		dbHandler.open();
		task = dbHandler.getTask(taskId);
		week = dbHandler.getWeek(taskId);
		dbHandler.close();
		
		// Each weekday button shows that day's minutes and records its index in weekStatus, from
		// Sunday 0 to Saturday 6, so a later save in the time dialog writes to that day.
		Button b = (Button)findViewById(R.id.sundayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dailyTimeSetText(week.getSun(), "일요일");
				weekStatus = 0;
			}
		});
		b = (Button)findViewById(R.id.mondayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyTimeSetText(week.getMon(), "월요일");
				weekStatus = 1;
			}
		});
		b = (Button)findViewById(R.id.tuesdayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyTimeSetText(week.getTues(), "화요일");
				weekStatus = 2;
			}
		});
		b = (Button)findViewById(R.id.wednesdayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyTimeSetText(week.getWednes(), "수요일");
				weekStatus = 3;
			}
		});
		b = (Button)findViewById(R.id.thursdayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyTimeSetText(week.getThurs(), "목요일");
				weekStatus = 4;
			}
		});
		b = (Button)findViewById(R.id.fridayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyTimeSetText(week.getFri(), "금요일");
				weekStatus = 5;
			}
		});
		b = (Button)findViewById(R.id.saturdayBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyTimeSetText(week.getSatur(), "토요일");
				weekStatus = 6;
			}
		});
		
		dailyTime = (TextView)findViewById(R.id.dailyTime);
		unitEd = (EditText)findViewById(R.id.unitEd);
		nameEd = (EditText)findViewById(R.id.nameEd);
		totalEd = (EditText)findViewById(R.id.totalEd);
		new_subject = (TextView)findViewById(R.id.new_subject);
		Log.d("TaskEditActivity", week.getSun()+"");
		// Sunday is shown first, which matches weekStatus starting at 0.
		dailyTimeSetText(week.getSun(), "일요일");
		
		new_subject.setText("수정하기");
		nameEd.setText(task.getTitle() + "");
		unitEd.setText(task.getUnit() + "");
		totalEd.setText(task.getRange() + "");
		
		startBtn = (Button)findViewById(R.id.startBtn);
		endBtn = (Button)findViewById(R.id.endBtn);
		
		try {
			// Both dates are stored as numbers, so they are turned into text and parsed with
			// Allot.sdf; a ParseException is only logged.
			startTime.setTime(Allot.sdf.parse(task.getStartTime() + ""));
			endTime.setTime(Allot.sdf.parse(task.getEndTime() + ""));
		} catch (ParseException e) {
			Log.d("TaskEditActivity", "parse error");
			e.printStackTrace();
		}
		
		Log.d("TaskEditActivity", startTime.get(Calendar.YEAR) + "");
		
		// Calendar months count from 0; startBtnDisplay adds 1 for display.
		startBtnDisplay(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
		endBtnDisplay(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH));
		
		dailyTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, and hourTv and minuteTv are rebound to its
				// views, so each dailyListener works on the dialog that is open now.
				final Dialog dialog = new Dialog(TaskEditActivity.this);
				dialog.setContentView(R.layout.task_weektime_input);
				dialog.setTitle("투자할 시간");
				
				Button dayInput = (Button)dialog.findViewById(R.id.dailyInputBtn);
				Button hUp = (Button)dialog.findViewById(R.id.hourUp);
				Button hDown = (Button)dialog.findViewById(R.id.hourDown);
				Button mUp = (Button)dialog.findViewById(R.id.minuteUp);
				Button mDown = (Button)dialog.findViewById(R.id.minuteDown);
				
				hourTv = (TextView)dialog.findViewById(R.id.hourTv);
				minuteTv = (TextView)dialog.findViewById(R.id.minuteTv);
				
				hUp.setOnClickListener(new dailyListener());
				hDown.setOnClickListener(new dailyListener());
				mUp.setOnClickListener(new dailyListener());
				mDown.setOnClickListener(new dailyListener());
				
				dayInput.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// store the chosen time in minutes for the selected weekday
						switch(weekStatus) {
						case 0:
							week.setSun(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						case 1:
							week.setMon(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						case 2:
							week.setTues(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						case 3:
							week.setWednes(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						case 4:
							week.setThurs(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						case 5:
							week.setFri(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						case 6:
							week.setSatur(
									(Integer.parseInt(hourTv.getText().toString()) * 60) +
									Integer.parseInt(minuteTv.getText().toString())
									);
							break;
						}
						// Unlike dailyTimeSetText, this label shows only the hours and minutes
						// text, without the weekday name.
						if(hourTv.getText().toString().equals("0")) {
							dailyTime.setText(minuteTv.getText().toString()+ " 분");
						} else if(minuteTv.getText().toString().equals("0")) {
							dailyTime.setText(hourTv.getText().toString()+ " 시간 ");
						} else {
							dailyTime.setText(hourTv.getText().toString()+ " 시간 " + minuteTv.getText().toString() + " 분");
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Month 0 is shown as 1, so January 5, 2014 appears as "2014-1-5".
	 */
	private void startBtnDisplay(int year, int month, int day) {
		startBtn.setText(new StringBuilder()
			.append(year).append("-")
			.append(month + 1).append("-")
			.append(day));
	}
	private void endBtnDisplay(int year, int month, int day) {
		endBtn.setText(new StringBuilder()
			.append(year).append("-")
			.append(month + 1).append("-")
			.append(day));
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The flag is reset to 0 after each use, so a date set with no flag pending
				// changes neither Calendar.
				if (datepickerCheck == 1) {
					startBtnDisplay(year, month, day);
					startTime.set(year, month, day);
					datepickerCheck = 0;
				} else if (datepickerCheck == 2) {
					endBtnDisplay(year, month, day);
					endTime.set(year, month, day);
					datepickerCheck = 0;
				}
			}
		};
		
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case START_DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, 
					startTime.get(Calendar.YEAR),
					startTime.get(Calendar.MONTH),
					startTime.get(Calendar.DAY_OF_MONTH));
		case END_DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, 
					endTime.get(Calendar.YEAR),
					endTime.get(Calendar.MONTH),
					endTime.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menu != null) {
			getSupportMenuInflater().inflate(R.menu.task_new, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add_task) {

			String eventName = nameEd.getText().toString();
			String rangeStr = totalEd.getText().toString();
			String unit = unitEd.getText().toString();
			
			// Both dates go through the same Allot.sdf formatting and parseInt, and the two
			// integers are compared below; the local names hide the Calendar fields, hence
			// this.startTime.
			int startTime = Integer.parseInt(Allot.sdf.format(this.startTime.getTime()));
			int endTime = Integer.parseInt(Allot.sdf.format(this.endTime.getTime()));

			// Checks run in order: name, range present, range numeric, unit, then end after start.
			// The first failure shows a toast and returns false; equal dates fail too, since the
			// difference must be above 0.
			if (eventName.trim().equals("")) {
				Toast.makeText(this, "할 일의 이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return false;
			} else if (rangeStr.trim().equals("")) {
				Toast.makeText(this, "범위를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return false;
			} else if (!Globallib.isInteger(totalEd.getText().toString())) {
				Toast.makeText(this, "범위에는 숫자를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return false;
			} else if (unit.trim().equals("")) {
				Toast.makeText(this, "단위를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return false;
			} else if (endTime - startTime <= 0) {
				Toast.makeText(this, "목표일은 시작일 이후로 설정해야됩니다.", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// Every other menu item, and a save that passes all checks, returns true.
				dbUpdateModule(eventName, rangeStr, unit, startTime, endTime, week);
			}
		}
		return true;
	}
	
	private void dbUpdateModule(String eventName, String rangeStr, String unit, int startTime, int endTime, Week week) {
		int range = Integer.parseInt(rangeStr);
		// Indexes 0 to 6 follow the same Sunday-first order as weekStatus.
		int allocatedTime[] = new int[7];
		allocatedTime[0] = week.getSun();
		allocatedTime[1] = week.getMon();
		allocatedTime[2] = week.getTues();
		allocatedTime[3] = week.getWednes();
		allocatedTime[4] = week.getThurs();
		allocatedTime[5] = week.getFri();
		allocatedTime[6] = week.getSatur();
		dbHandler.open();

		if(eventName.contains("\"")) {
			// Double quotes in the name become single quotes before the update.
			eventName = eventName.replaceAll("\"", "\'");
		}

		dbHandler.updateTask(taskId, eventName, range, unit, startTime,	endTime, allocatedTime);
		
		dbHandler.close();

		Intent i = new Intent(this, TaskIndexActivity.class);
		// CLEAR_TOP, together with finish(), returns to the task index instead of stacking a new
		// copy on top of the activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(i);
	}
	
	/**
	 * Steps the dialog's hour and minute text, read from the outer hourTv and minuteTv, so the
	 * dialog opened last is the one changed.
	 */
	public class dailyListener implements View.OnClickListener {
		private int mHourUp, mHourDown; private int minuteUp, minuteDown;
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hourUp :
				mHourUp = Integer.parseInt(hourTv.getText().toString());
				// Hours wrap 23 to 0 going up (set to -1, then + 1), and 0 to 23 going down.
				if(mHourUp == 23){
					mHourUp = -1;
				}
				mHourUp = mHourUp + 1; hourTv.setText(String.valueOf(mHourUp));
				break;
			case R.id.hourDown :
				mHourDown = Integer.parseInt(hourTv.getText().toString());
				if(mHourDown == 0) {
					mHourDown = 24;
				}
				mHourDown = mHourDown - 1; 
				hourTv.setText(String.valueOf(mHourDown));
				break;
			case R.id.minuteUp :
				minuteUp = Integer.parseInt(minuteTv.getText().toString());
				// Going up from 50 wraps to 0, since -10 + 10 = 0.
				if(minuteUp==50) {
					minuteUp = -10;
				}
				minuteUp = minuteUp + 10; minuteTv.setText(String.valueOf(minuteUp));
				break;
			case R.id.minuteDown :
				minuteDown = Integer.parseInt(minuteTv.getText().toString());
				// Minutes move in steps of 10 and wrap 0 to 50 going down, since 60 - 10 = 50.
				if(minuteDown == 0) {
					minuteDown = 60;
				}
				minuteDown = minuteDown - 10; minuteTv.setText(String.valueOf(minuteDown));
				break;
			}
		}
	}

}
