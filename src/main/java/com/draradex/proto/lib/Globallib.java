package com.draradex.proto.lib;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.draradex.proto.R;

public class Globallib {
	/** Every screen's action bar shows the app's name and no home icon. */
	public static void setActionbar(ActionBar actionBar, Activity activity) {
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(activity.getString(R.string.app_name));
	}
	
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
