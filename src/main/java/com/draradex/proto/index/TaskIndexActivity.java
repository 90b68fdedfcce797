/*
 * Reads every stored task once when the screen is created and shows their titles in a plain list.
 * A tap starts TaskEditActivity with the tapped task's _id under the extra "id". The database is
 * opened only for that read, because the tasks and titles are held in memory afterwards.
 */
package com.draradex.proto.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.draradex.proto.db.DBHandler;
import com.draradex.proto.lib.Globallib;
import com.draradex.proto.model.Task;
import com.draradex.proto.view.TaskEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the stored tasks by name, and opens the chosen one in TaskEditActivity.
 */
public class TaskIndexActivity extends SherlockListActivity {
	private DBHandler dbHandler = new DBHandler(this);
	private List<Task> tasks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Globallib.setActionbar(getSupportActionBar(), this);
		
		dbHandler.open();
		tasks = dbHandler.getTasks();
		dbHandler.close();
		
		List<String> titles = new ArrayList<String>();
		for (Task task : tasks) {
			titles.add(task.getTitle());
		}
		// Titles are added in the order of tasks, so a row's position indexes the same Task in
		// onListItemClick.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, TaskEditActivity.class);
		i.putExtra("id", tasks.get(position).getId());
		startActivity(i);
	}
}
