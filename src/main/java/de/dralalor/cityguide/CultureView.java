/*
 * Shows a list of locations for one fixed category, loaded from a SOAP service together with the
 * user's position. onCreate fills the inherited request fields, builds the title bar and a
 * language-aware toolbar, then asks LocationHelper for a fix. The locationResult callback stores
 * the fix and raises hasLocation, while the LocationControl task polls that flag behind a progress
 * dialog for up to 40 seconds. Only after that wait does onPostExecute copy the coordinates into
 * lat and lng, rebuild the request properties and invoke call(); getObject later puts the category
 * name into the title.
 */
package de.dralalor.cityguide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.activities.AsyncDataActivity;
import blim.app.datahelper.BaseDataHelper;
import blim.app.datahelper.LocationHelper;
import blim.app.interfaces.IBaseActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.util.Calendar;

import org.ksoap2.serialization.PropertyInfo;

public class CultureView extends AsyncDataActivity implements IBaseActivity{

	Typeface font;
	TextView title;
	LocationHelper locHelper;
	/**
	 * Read in onCreate; getProperties sends it, and the toggle and dialog title compare it with
	 * "en", so any other value is treated as German.
	 */
	String language = "";
	private GoogleAnalyticsTracker mGATracker;
	/**
	 * Set only in onPostExecute, to the fix or to 0 when none arrived; until then both stay 0.
	 */
	public double lat;
	public double lng;
	
	private LocationControl locationControlTask;
	/**
	 * Written by the location callback and read by the background poll loop on another thread;
	 * volatile makes the write visible to that loop without locking.
	 */
	private volatile boolean hasLocation = false;

	/**
	 * Copy of the delivered fix; null until the callback runs, which onPostExecute checks.
	 */
	protected Location currentLocation;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These request settings are assigned ahead of super.onCreate, so anything the base class
		// does with them during its own onCreate already sees these values.
		SOAP_ADDRESS = "http://services.example/LocationServices.asmx";
		SOAP_ACTION = "http://guide-ns.example/getLocations";
		OPERATION_NAME = "getLocations";	
		WSDL_TARGET_NAMESPACE = "http://guide-ns.example/";
		checkPremium = false;
		dataTableId = R.id.dataTable;
		reflectionClass = de.sydalix.cityguide.Classes.Location.class;
		
		BaseDataHelper helperTask = new BaseDataHelper();
		try {
			language=helperTask.getLanguage(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		
		super.onCreate(savedInstanceState);
		
		// Android requires the custom title feature to be requested before setContentView, and the
		// title layout can only be installed after both.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.activity_data_view);
    	this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		title=(TextView)findViewById(R.id.title);
		title.setTypeface(font);
    	title.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				doBackAction(v);
			}
    		
    	});
    	
    	// Get the GoogleAnalyticsTracker instance
		try{
			// Analytics calls sit in empty catches so a tracking failure never interrupts building
			// the screen; every trackEvent below follows the same rule.
			mGATracker = GoogleAnalyticsTracker.getInstance();	
			mGATracker.trackPageView("/LocationList");
		} catch ( Exception e ) {
		}
		
       	// Get the GoogleAnalyticsTracker instance
       	try{
       		mGATracker = GoogleAnalyticsTracker.getInstance();	
       		mGATracker.trackPageView("/app_entry_point");
       	} catch ( Exception e ) {
       	}
       	
       	ImageView back=(ImageView)findViewById(R.id.backbutton);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				doBackAction(v);
			}			
		});
		
		ImageView itemImage=(ImageView)findViewById(R.id.photo);
		if (itemImage!=null) {
			itemImage.setImageResource(R.drawable.android_arrow);
		}
		
		// toolbar
		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);
		toolbarHome.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					mGATracker.trackEvent( "Home", "Click", "", -1) ;
				} catch ( Exception e ) {
				} 
				Intent intent = new Intent(getApplicationContext(), MainActivity.class); 
				// If a MainActivity is already in the back stack, the activities above it are
				// closed instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
		toolbarFavorite.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					mGATracker.trackEvent( "Favorite", "Show", "", -1) ;
				} catch ( Exception e ) {
				}
				Intent intent = new Intent(getApplicationContext(), FavoriteView.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
		toolbarLanguage.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				// Flips the language: "en" switches to "de", anything else switches to "en".
				// Finishing and restarting with the same intent reruns onCreate, which reads the
				// newly stored language and redraws the toolbar and request.
				if (language.equalsIgnoreCase("en")) {
					try {
						mGATracker.trackEvent( "Language", "Switch", "de", -1) ;
					} catch ( Exception e ) {
					}
					try {
						helperTask.setLanguage(getBaseContext(),"de");
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} else {
					try {
						mGATracker.trackEvent( "Language", "Switch", "en", -1) ;
					} catch ( Exception e ) {
					}
					try {
						helperTask.setLanguage(getBaseContext(),"en");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				finish();
				startActivity(getIntent());
				return;
			}
		});
		
		
		ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);
		toolbarGeo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					mGATracker.trackEvent( "Standort", "Click", "", -1) ;
				} catch ( Exception e ) {
				}
				Intent intent = new Intent(getApplicationContext(), CurrentPlace.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);
		toolbarImpressum.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					mGATracker.trackEvent( "Imprint", "Click", "", -1) ;
				} catch ( Exception e ) {
				}        				
				Intent intent = new Intent(getApplicationContext(), Imprint.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		String language="";
		try {
			language=helperTask.getLanguage(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Toolbar icons follow the current language; in English the language button offers German,
		// and otherwise it offers English.
		if (language.equalsIgnoreCase("en")) {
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
		
		
		//locate User
		locHelper = new LocationHelper();
    	  
		// The fix arrives asynchronously through locationResult; the poll task started next waits
		// for it so onCreate itself never blocks.
		locHelper.getLocation(getBaseContext(), locationResult);
		
		locationControlTask = new LocationControl();
		locationControlTask.execute(this);
	}
	
	
    public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult(){  
    	@Override  
    	public void gotLocation(Location location){
    		// Copies the location and sets the flag last, so the poll loop never sees hasLocation
    		// true before currentLocation is assigned.
    		currentLocation = new Location(location);
    		hasLocation=true;
    	}  
    };  
	
	@Override
	public PropertyInfo[] getProperties() {
		// Builds the five SOAP parameters in a fixed order. Values are captured at build time, so
		// this must run after lat and lng are set, as onPostExecute does.
		PropertyInfo[] _properties = new PropertyInfo[5];
		{
			PropertyInfo propertyKategorie = new PropertyInfo();
			propertyKategorie.setName("kategorie_id");
			propertyKategorie.setValue(147);
			propertyKategorie.setType(Integer.class);
			_properties[0]=propertyKategorie;
		}
		{
			PropertyInfo propertySearch = new PropertyInfo();
			propertySearch.setName("search");
			propertySearch.setValue("");
			propertySearch.setType(String.class);
			_properties[1]=propertySearch;
		}
		{
			PropertyInfo propertyLanguage = new PropertyInfo();
			propertyLanguage.setName("language");
			propertyLanguage.setValue(this.language);
			propertyLanguage.setType(String.class);
			_properties[2]=propertyLanguage;
		}
		{
			PropertyInfo propertyLat = new PropertyInfo();
			propertyLat.setName("lat");
			// Coordinates go out as strings by concatenation; for example, 52.52 becomes "52.52"
			// and the fallback 0 becomes "0.0".
			propertyLat.setValue(""+this.lat+"");
			propertyLat.setType(String.class);
			_properties[3]=propertyLat;
		}
		{
			PropertyInfo propertyLng = new PropertyInfo();
			propertyLng.setName("lng");
			propertyLng.setValue(""+this.lng+"");
			propertyLng.setType(String.class);
			_properties[4]=propertyLng;
		}

		return _properties;
	}
	
	@Override
	public Object getObject() {
		// Reads the loaded object as a Location to show its category in the title, then returns
		// the base class's result.
		de.sydalix.cityguide.Classes.Location currentLoc = (de.sydalix.cityguide.Classes.Location)super.getObject();
		title.setText(currentLoc.getKategorie());
		return super.getObject();
	}
	
	/**
	 * Both the title text and the back image route here, giving them the same behaviour as the
	 * system back key.
	 */
	public void doBackAction (View v) {
		super.onBackPressed();
	}
	
	/**
	 * Waits on a worker thread for a location fix while a cancelable progress dialog is shown,
	 * then starts the data request back on the UI thread.
	 */
	private class LocationControl extends AsyncTask<Context, Void, Void> { 
		private final ProgressDialog dialog = new ProgressDialog(CultureView.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Tap to cancel");
			if (language.equals("en")) {
				this.dialog.setTitle("Searching GPS");
			} else {
				this.dialog.setTitle("Suche GPS");
			}
			this.dialog.setCancelable(true);

			// Cancel only dismisses the dialog; the background wait keeps running and
			// onPostExecute still fires.
			this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int which) {

                          if(which == DialogInterface.BUTTON_NEGATIVE)
                          {
                        	  dialogInterface.dismiss();
                          }
						}
					});
			this.dialog.show();
		}

		@Override
		protected Void doInBackground(Context... params) {
			Long t = Calendar.getInstance().getTimeInMillis();
			// Polls once a second until a fix arrives or 40000 ms pass. For example, a fix at 3.2
			// s ends the loop at the check near 4 s, while no fix ends it after about 40 checks.
			// An interrupt is only printed and the loop continues.
			while (!hasLocation&& (Calendar.getInstance().getTimeInMillis()-t<40000)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace(); 	
				}
			}
			return null;
		
		}
		
		@Override 
		protected void onPostExecute(Void unused) {
			// The user may already have closed the dialog through Cancel, hence the isShowing
			// check.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Without a fix the request is still sent, with both coordinates 0.
			if (currentLocation!=null) {
				lat=currentLocation.getLatitude();
				lng=currentLocation.getLongitude();
			} else {
				lat = 0;
				lng = 0;
			}
			// Properties are rebuilt here because the coordinates have just changed; call() then
			// issues the request with them.
			properties = getProperties();
			call();
		}
	}
}
