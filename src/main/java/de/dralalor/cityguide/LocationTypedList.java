/*
 * Shows a list of places in one category, fetched from a SOAP service and filtered by the device's
 * position. onCreate reads the category id and language, builds the title bar and toolbar, then
 * asks LocationHelper for a fix and starts LocationControl. That task waits up to 40 seconds for
 * locationResult to report a position, then copies the coordinates into lat and lng. It then
 * builds the request parameters with getProperties and starts the inherited call(). getObject also
 * puts the loaded item's category name into the title.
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

public class LocationTypedList extends AsyncDataActivity implements IBaseActivity{	
	protected Location currentLocation;
	
	Typeface font;
	String language = "";

	public double lat;
	public double lng;
		
	TextView title;
	
	String id = "";
	String header = "";	
	
	private LocationControl locationControlTask;	
	/**
	 * Volatile because the location callback writes it and LocationControl's background thread
	 * polls it.
	 */
	private volatile boolean hasLocation = false;
	LocationHelper locHelper;
	
    private GoogleAnalyticsTracker mGATracker;

	public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {		
		
		@Override
		public void gotLocation(Location location) {
			// The location is stored before the flag is raised, so once the polling loop sees
			// hasLocation true, currentLocation is already set.
			currentLocation = new Location(location);				
			hasLocation=true;
		}
	};
		
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		SOAP_ADDRESS = "http://soap.example/LocationServices.asmx";
		SOAP_ACTION = "http://ns.example/getLocations";
		OPERATION_NAME = "getLocations";
		WSDL_TARGET_NAMESPACE = "http://ns.example/";
		
		// The category id in "PRIMARY" must be a decimal integer string, because getProperties
		// parses it with Integer.parseInt.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("PRIMARY");  // category
			header = extras.getString("TEXT"); 
		}

		// handle language
		BaseDataHelper dh = new BaseDataHelper();
		try {
			language = dh.getLanguage(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		dataTableId = R.id.dataTable;		
		
	    // Each row of the result is mapped onto this Location class.
	    reflectionClass = de.sydalix.cityguide.Classes.Location.class;		
		
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the custom title
		// layout is then applied with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		getWindow().setFeatureInt
	    (Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(font);
	
		title.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doBackAction(v);					
			}
		});
		
		// GA
	    try{
	    	  // If getInstance fails, mGATracker stays null, and every later trackEvent call is
	    	  // wrapped in try/catch, so the resulting exception is swallowed.
	    	  mGATracker = GoogleAnalyticsTracker.getInstance();
	    	  mGATracker.trackPageView("/LocationList");
	    }catch (Exception ex) {}
		
		ImageView backButton = (ImageView) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doBackAction(v);					
			}
		});
		
		ImageView image = (ImageView) findViewById(R.id.photo);		
		if( image != null ) {
			image.setImageResource( R.drawable.android_arrow );	
		}		
		
		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);
		toolbarHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
			    try{
			    	  mGATracker.trackEvent("Home", "Click", "", -1);
			    } catch (Exception ex) {}
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
    	    	startActivity(intent);
			}
		});
		
		ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
		toolbarFavorite.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
			    try{
			    	  mGATracker.trackEvent("Favorite", "Show", "", -1);
			    } catch (Exception ex) {}
				Intent intent = new Intent(getApplicationContext(), FavoriteView.class);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
    	    	startActivity(intent);
			}
		});	
		

		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
		toolbarLanguage.setOnClickListener(new View.OnClickListener() {			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {	
				// Toggles between "en" and "de" using the language read in onCreate; any value
				// other than "en" switches to English.
				if(language.equalsIgnoreCase("en")) {
				    try{
				    	  mGATracker.trackEvent("Language", "Switch", "de", -1);
				    } catch (Exception ex) {}
					try {
						dh.setLanguage(getBaseContext(), "de");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
				    try{
				    	  mGATracker.trackEvent("Language", "Switch", "en", -1);
				    } catch (Exception ex) {}
					try {
						dh.setLanguage(getBaseContext(), "en");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Restarting with the same intent keeps the PRIMARY and TEXT extras, and the new
				// instance reads the stored language again.
				finish();
				startActivity(getIntent());					
			}
		});
		
		ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);
		toolbarGeo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
			    try{
			    	  mGATracker.trackEvent("Standort", "Click", "", -1);
			    } catch (Exception ex) {}
				Intent intent = new Intent(getApplicationContext(), CurrentPlace.class);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
    	    	startActivity(intent);
			}
		});	
		
		ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);
		toolbarImpressum.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
			    try{
			    	  mGATracker.trackEvent("Imprint", "Click", "", -1);
			    } catch (Exception ex) {}
				Intent intent = new Intent(getApplicationContext(), Imprint.class);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
    	    	startActivity(intent);
			}
		});	
		
		
		// Toolbar bindings
		String sprache = "";
		try {
			sprache = dh.getLanguage(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading the language fails, sprache stays empty and the non-English icon set is shown.
		if( sprache.equalsIgnoreCase("en") ) {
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
		
		locHelper = new LocationHelper();
		// The fix arrives asynchronously through locationResult; LocationControl only polls the
		// hasLocation flag.
		locHelper.getLocation(getBaseContext(), locationResult);
		locationControlTask = new LocationControl();
		locationControlTask.execute(this);		
	}

	public void doBackAction(View v) {
		// The title and back button both call this, so they behave like the system back key.
		super.onBackPressed();
	}

	@Override
	public Object getObject() {
		// Reading the object here also updates the title bar with the item's category name, as a
		// side effect of any call to getObject.
		if (super.getObject() != null) {
			de.sydalix.cityguide.Classes.Location current = (de.sydalix.cityguide.Classes.Location) super.getObject();
			title.setText(current.getKategorie());
		}

		return super.getObject();
	}

	@Override
	public PropertyInfo[] getProperties() {
		// Five parameters are sent in this fixed order: kategorie_id, search, language, lat, lng.
		PropertyInfo[] info=new PropertyInfo[5];
		
		PropertyInfo propertyKategorie=new PropertyInfo();
        propertyKategorie.setName("kategorie_id");
        propertyKategorie.setValue(Integer.parseInt(id));
        propertyKategorie.setType(Integer.class);  
        info[0] = propertyKategorie;
        
        PropertyInfo propertySearch=new PropertyInfo();
        propertySearch.setName("search");
        // The search term is always empty, so only category, language and position filter the
        // list.
        propertySearch.setValue("");
        propertySearch.setType(String.class);  
        info[1] = propertySearch;
        
        PropertyInfo propertyLanguage=new PropertyInfo();
        propertyLanguage.setName("language");
        propertyLanguage.setValue(language);
        propertyLanguage.setType(String.class);  
        info[2] = propertyLanguage;
       
        PropertyInfo propertyLat=new PropertyInfo();
        propertyLat.setName("lat");
        // The coordinate is sent as text from double concatenation, for example 52.52 becomes
        // "52.52" and a missing fix sends "0.0".
        propertyLat.setValue(lat+"");        
        propertyLat.setType(String.class);  
        info[3] = propertyLat;
        
        PropertyInfo propertyLng=new PropertyInfo();
        propertyLng.setName("lng");
        propertyLng.setValue(lng+"");
        propertyLng.setType(String.class);  
        info[4] = propertyLng;
               
        return info;   
	}	
	
	/*** BACKGROUND CONTROL ***/	
	private class LocationControl extends AsyncTask<Context, Void, Void> {
		/**
		 * Built with the activity as its context so the dialog appears over this screen.
		 */
		private final ProgressDialog dialog = new ProgressDialog(LocationTypedList.this);

		protected void onPreExecute(){
			dialog.setMessage("Tap to cancel");
			// Exact match here, unlike the case-insensitive checks in onCreate, so "EN" would get
			// the German title.
			if(language.equals("en")){
				dialog.setTitle("Searching GPS");
			} else {
				dialog.setTitle("Suche GPS");
			}
			dialog.setCancelable(true);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			      // Cancel only closes the dialog; the background wait keeps running and
			      // onPostExecute still performs the request.
			      if (which == DialogInterface.BUTTON_NEGATIVE) {
			        dialog.dismiss();
			      }
			    }
			});
			dialog.show();
		}

		@Override
		protected Void doInBackground(Context... params) {
			// wait up to 40 seconds for a location fix
			Long start = Calendar.getInstance().getTimeInMillis();			
			
			while(hasLocation==false) {
				// Polls once per second: a fix arriving at 3.2 s is noticed at the check near 4 s,
				// and with no fix the loop exits after about 40 s.
				if (Calendar.getInstance().getTimeInMillis() - start < 40000) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}							
				} else {		
					break;
				}
			}
			
			return null;
		}
		
		protected void onPostExecute(final Void unused){				
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Without a fix, the request still goes out with coordinates 0 and 0 rather than being
			// skipped.
			if( currentLocation != null ) {
				lat = currentLocation.getLatitude();
				lng = currentLocation.getLongitude();
			} else {
				lat = 0;
				lng = 0;
			}

			// getProperties reads lat and lng, so it must run after they are set above and before
			// call() sends the request.
			properties = getProperties();
			call();

		}		
			
	}

}
