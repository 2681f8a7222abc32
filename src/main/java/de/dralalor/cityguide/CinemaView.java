/*
 * Opens the event list with fixed filter extras instead of showing its own screen, and finishes
 * itself so it does not stay in the back stack.
 */
package de.dralalor.cityguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CinemaView extends Activity {
	
	TextView title;
	String language;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(getBaseContext(), EventTypedList.class);
		Bundle extras = new Bundle();
		extras.putString("PRIMARY", "165");
		extras.putString("TYPE", "Event");
		extras.putString("TEXT", "");
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.finish();
		// A negative request code means no result is delivered back to this activity.
		startActivityForResult(intent, -1);
	}
}
