/*
 * Forwards to a list or detail screen chosen by the TYPE extra and then finishes itself. The
 * package prefix is stripped from TYPE, and the rest is compared, ignoring case, with four names.
 * CategoryLocation and CategoryEvent open the location and event lists, while Event and Location
 * open the detail screens. Each target gets PRIMARY, TEXT and a fixed TYPE. In every branch finish
 * comes before the start call; the new activity still starts because finish only schedules the
 * close.
 */
package de.dralalor.cityguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DetailView extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Parent ID empfangen und PrimaryTabelle wählen
		Bundle extras = getIntent().getExtras();
		String TYPE = "";
		String PRIMARY = "";
		String TEXT = "";
		String SPECIAL = "";
		String realspecial = "";
				
		// Without extras every value stays "", no branch matches, and the activity stays open
		// without content.
		if (extras != null) {
			
			// getString returns null for a missing key, so a missing TYPE makes replace throw
			// NullPointerException.
			TYPE = extras.getString("TYPE").replace("de.sydalix.cityguide.Classes.", "");
			PRIMARY = extras.getString("PRIMARY");
			TEXT  = extras.getString("TEXT");
			SPECIAL  = extras.getString("SPECIAL");
			realspecial  = extras.getString("REALSPECIAL");
		}
		
		// These are separate ifs, but the four names are distinct, so at most one branch runs.
		if (TYPE.equalsIgnoreCase("CategoryLocation")) {
			
			
			    Intent i = new Intent(getBaseContext(), LocationTypedList.class);
	    		Bundle b = new Bundle();

	    		b.putString("PRIMARY", PRIMARY);
	    		b.putString("TYPE", "Location");
	    		b.putString("TEXT", TEXT);
	    		i.putExtras(b);
	    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		finish();
	    		// RESULT_OK is passed as the request code; it is negative, so no result comes
	    		// back, as with startActivity.
	    		startActivityForResult(i, RESULT_OK);
				
		}
			 if (TYPE.equalsIgnoreCase("CategoryEvent"))
			    {
			    		Intent i = new Intent(getBaseContext(), EventTypedList.class);
			    		Bundle b = new Bundle();
		
			    		
			    		
			    		b.putString("PRIMARY", PRIMARY);
			    		b.putString("TYPE", "Event");
			    		b.putString("TEXT", TEXT);
			    		i.putExtras(b);
			    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		finish();
			    		startActivityForResult(i, RESULT_OK);
		    			
			    }
		
		
			    if (TYPE.equalsIgnoreCase("Event"))
			    {
			    		Intent i = new Intent(getBaseContext(), EventDetail.class);
			    		Bundle b = new Bundle();
		
			    		b.putString("TEXT", TEXT);
			    		b.putString("PRIMARY", PRIMARY);
			    		b.putString("TYPE", "Event");
			    		b.putString("SPECIAL", SPECIAL);
			    		
			    		i.putExtras(b);
			    		finish();
			    		startActivityForResult(i, RESULT_OK);
		    			
			    }
			    
			    if (TYPE.equalsIgnoreCase("Location"))
			    {
			    		Intent i = new Intent(getBaseContext(), LocationDetail.class);
		
			    		Bundle b = new Bundle();
		
			    		b.putString("TEXT", TEXT);
			    		b.putString("PRIMARY", PRIMARY);
			    		b.putString("TYPE", "Location");
			    		// For locations, REALSPECIAL, when present, is passed on as SPECIAL in
			    		// place of the SPECIAL extra.
			    		if (realspecial != null)
			    			b.putString("SPECIAL", realspecial);
			    		else
			    			b.putString("SPECIAL", SPECIAL);
			    		i.putExtras(b);
			    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		finish();
			    		startActivityForResult(i, RESULT_OK);
		    			
			    }
		
	}
}
