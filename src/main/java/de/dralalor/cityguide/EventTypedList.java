/*
 * Shows a paged list of events for one category, split into date sections, using SOAP requests
 * made through the asynchronous scroll-data base activity. onCreate fills the inherited service
 * fields and builds the request parameters with getProperties before calling super.onCreate, then
 * sets up the custom title bar and toolbar. The calendar button opens a date picker. Its listener
 * stores the chosen start date in dateTimeVon, resets the inherited section state, rebuilds the
 * parameters and starts a new worker, so the list reloads from that date. getObject puts each
 * loaded event's category into the title.
 */
package de.dralalor.cityguide;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.activities.AsyncSectionScrollDataActivity;
import blim.app.datahelper.BaseDataHelper;
import blim.app.interfaces.IBaseActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.sydalix.cityguide.Classes.Event;

import java.io.IOException;
import java.util.Calendar;

import org.ksoap2.serialization.PropertyInfo;

public class EventTypedList extends AsyncSectionScrollDataActivity implements IBaseActivity {

	
	/**
	 * Category id from the PRIMARY intent extra; getProperties parses it as an integer, so it must
	 * hold digits when the request is built.
	 */
	String id = "";
	Typeface font;
	/**
	 * Language code, read once in onCreate; the language toggle compares against this stored
	 * value, not a fresh read.
	 */
	String language = "";
	String header = "";
	TextView title = null;
	private GoogleAnalyticsTracker mGATracker;
	/**
	 * Date parts shared by onCreateDialog, which seeds them with today's date, and by the picker
	 * listener, which overwrites year and day.
	 */
	int year;
	int month;
	int day;
	/**
	 * Start date sent as dateTimeFrom; empty until the user picks a date, then shaped as
	 * year-MM-d.
	 */
	public String dateTimeVon = "";
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		// The service fields, properties, dataTableId and reflectionClass are all set before
		// super.onCreate, so they are in place when the base class's onCreate runs.
		SOAP_ADDRESS = "http://services.citydata.example/EventServices.asmx";
		SOAP_ACTION = "http://eventservice.example/getEventsPaged";
		SectionName  = "Datum";
		showSection = true;
		SectionType = "Date";
		OPERATION_NAME = "getEventsPaged";
		WSDL_TARGET_NAMESPACE = "http://eventservice.example/";
		
		// Without extras, id stays empty and the Integer.parseInt in getProperties throws a
		// NumberFormatException.
		Bundle ext = getIntent().getExtras();
		if(ext != null) {
			id = ext.getString("PRIMARY");
			header = ext.getString("TEXT");
		}
		BaseDataHelper helper = new BaseDataHelper();
		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Built only after id and language are known, because getProperties reads both.
		properties = getProperties();
		dataTableId = R.id.dataTable;
		reflectionClass = Event.class;
				
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature before setContentView; the title bar layout can
		// only be applied after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// Shows the calendar button on this list; calButtonClick handles its click and opens the
		// date picker.
		findViewById(R.id.calButton).setVisibility(View.VISIBLE);
		
		// If the tracker cannot be obtained, mGATracker stays null; each later trackEvent call has
		// its own empty catch, so the resulting exception never stops navigation.
		try {
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/EventCategories"); // Google Analytics
		} catch (Exception e) {}
		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(font);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBackAction(v);
		    }
		});

		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome); 
		toolbarHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
            		mGATracker.trackEvent("Home", "Click", "", -1); // Google Analytics
            	} catch (Exception e) {}
                // CLEAR_TOP returns to an existing MainActivity in the back stack by closing the
                // activities above it, instead of stacking another copy.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
            }
        });

		
		ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite); 
		toolbarFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
            		mGATracker.trackEvent("Favorite", "Show", "", -1); // Google Analytics
            	} catch (Exception e) {}
                Intent intent = new Intent(getApplicationContext(), FavoriteView.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
            }
        });

		
		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage); 
		toolbarLanguage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// Toggles between en and de: only en switches to de, and any other stored value
        		// switches to en.
        		if(language.equalsIgnoreCase("en")) {
        			try {
        				mGATracker.trackEvent("Language", "Switch", "de", -1); // Google Analytics
	            	} catch (Exception e) {}
        			try {
        				helper.setLanguage(getBaseContext(), "de");
        			} catch (IOException e1) {
        				e1.printStackTrace();
        			}
                } else {
                	try {
                		mGATracker.trackEvent("Language", "Switch", "en", -1); // Google Analytics
                	} catch (Exception e) {}
                	try {
	                	helper.setLanguage(getBaseContext(), "en");
	                } catch (IOException e1) {
	        			e1.printStackTrace();
	        		}
                }
        		// Restarting with the same intent keeps the PRIMARY and TEXT extras, so onCreate
        		// runs again with the new language and the same category.
        		finish();
        		startActivity(getIntent());
            }
        });
		
		ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo); 
		toolbarGeo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
            		mGATracker.trackEvent("Standort", "Click", "", -1); // Google Analytics
            	} catch (Exception e) {}
                Intent intent = new Intent(getApplicationContext(), CurrentPlace.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent); 
            }
        });
		
		ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum); 
		toolbarImpressum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
            		mGATracker.trackEvent("Imprint", "Click", "", -1); // Google Analytics
            	} catch (Exception e) {}
                Intent intent = new Intent(getApplicationContext(), Imprint.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent); 
            }
        });
		
		// The language is read again to pick the toolbar icons: when English is active, the toggle
		// shows the German icon and the other icons use their _en variants.
		String sprache = "";
		try {
			sprache = helper.getLanguage(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(sprache.equalsIgnoreCase("en")) {
			toolbarLanguage.setImageResource(R.drawable.icon_deutsch);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten_en);
			toolbarGeo.setImageResource(R.drawable.icon_standort_en);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum_en);
		} else {
			toolbarLanguage.setImageResource(R.drawable.icon_english);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten);
			toolbarGeo.setImageResource(R.drawable.icon_standort);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum);
		}
	}

	public void doBackAction(View v) {
		super.onBackPressed();
	}
	
	/**
	 * Casts the base object to Event, so reflectionClass must stay Event.class; the returned value
	 * comes from a second super.getObject call.
	 */
	public Object getObject() {
		Event obj = (Event)super.getObject();	
		title.setText(obj.getKategorie());
		return super.getObject();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    // 999 is the dialog id that calButtonClick passes to showDialog; any other id gives no
	    // dialog.
	    case 999:
	        // Each time the dialog is created, the picker opens on today's date.
	        final Calendar c = Calendar.getInstance();
	        year = c.get(Calendar.YEAR);
	        month = c.get(Calendar.MONTH);
	        day = c.get(Calendar.DAY_OF_MONTH);
	        
	        return new DatePickerDialog(this, datePickerListener, year, month, day);
	    }
	    return null;
	}
	 
	/**
	 * Turns the picked date into dateTimeVon and reloads the list from that date.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
	    // This private month hides the activity's month field, so the picked month is stored here
	    // while year and day go to the activity's fields.
	    private int month;

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	        year = selectedYear;
	        this.month = selectedMonth;
	        day = selectedDay;
	        
	        // DatePicker months start at zero: selectedMonth 2 gives monthOfYear 3, padded to
	        // "03", while selectedMonth 10 gives "11". The day is appended without padding, so day
	        // 5 adds "-5".
	        int monthOfYear = this.month +1;
	        String monthText = "" + monthOfYear;
	        if(monthOfYear < 10)
	        	monthText = "0"+monthOfYear;
	        	
	        dateTimeVon = String.valueOf(year) + "-" + monthText + "-" + day;
	        // Clears lastDate and, below, zeroes selection and sectionCounter, so the inherited
	        // section state starts fresh before the reload.
	        lastDate = null;
	        try {
	    		mGATracker.trackEvent("DateChangedEvent", "Click", dateTimeVon, -1); // Google Analytics
	    	} catch (Exception e) {}
            selection = 0;
            sectionCounter = 0;
            // Rebuilt so that the new dateTimeVon is sent as dateTimeFrom; the worker then fetches
            // with these properties.
            properties = getProperties();
            new EventTypedList.HeavyWorker(getApplicationContext()).execute();
	    }
	    
	};	
	
	public void calButtonClick(View v) {
		try {
    		mGATracker.trackEvent("DateChooserEvent", "Click", "DateChooserEvent", -1);
    	} catch (Exception e) {}
		showDialog(999);
	}

	@Override
	public PropertyInfo[] getProperties() {
		// Builds the eight SOAP parameters in a fixed order; their names and types must match what
		// the getEventsPaged operation expects.
		PropertyInfo[] properties = new PropertyInfo[8];
				
		PropertyInfo pi_temp = new PropertyInfo();
		
		pi_temp.setName("kategorie_id");
		// Throws NumberFormatException when id is not an integer string, for example when it is
		// empty.
		pi_temp.setValue(Integer.parseInt(id));
		pi_temp.setType(Integer.class);
		properties[0] = pi_temp;
		
		pi_temp = new PropertyInfo();
		pi_temp.setName("search");
		pi_temp.setValue("");
		pi_temp.setType(String.class);
		properties[1] = pi_temp;
		
		pi_temp = new PropertyInfo();
		pi_temp.setName("language");
		pi_temp.setValue(language);
		pi_temp.setType(String.class);
		properties[2] = pi_temp;
		
		pi_temp = new PropertyInfo();
		// Coordinates are fixed at the string "0.0"; this list does not use the device position.
		pi_temp.setName("lat");
		pi_temp.setValue("0.0");
		pi_temp.setType(String.class);
		properties[3] = pi_temp;
		
		pi_temp = new PropertyInfo();
		pi_temp.setName("lng");
		pi_temp.setValue("0.0");
		pi_temp.setType(String.class);
		properties[4] = pi_temp;
		
		pi_temp = new PropertyInfo();
		pi_temp.setName("dateTimeFrom");
		pi_temp.setValue(dateTimeVon);
		pi_temp.setType(String.class);
		properties[5] = pi_temp;
		
		pi_temp = new PropertyInfo();
		// Every request asks for the first page, with start 0 and length 20, including the rebuild
		// done after a date is picked.
		pi_temp.setName("start");
		pi_temp.setValue(0);
		pi_temp.setType(Integer.class);
		properties[6] = pi_temp;
		
		pi_temp = new PropertyInfo();
		pi_temp.setName("length");
		pi_temp.setValue(20);
		pi_temp.setType(Integer.class);
		properties[7] = pi_temp;
		
		return properties;
	}
}
