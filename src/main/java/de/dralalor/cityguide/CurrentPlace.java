/*
 * Shows the device's position and the points of interest on a hybrid map. onCreate sets up the
 * localized title bar and toolbar, asks LocationHelper for a fix through the locationResult
 * callback, and starts LocationControl, which polls the volatile hasLocation flag for up to 40
 * seconds behind a cancellable dialog. When that wait ends, LocationControl takes the callback
 * fix, else the last known network or GPS fix read in onCreate, else 0,0, stores it in lat and
 * lng, and starts HeavyWorker. HeavyWorker fetches all locations from a SOAP service off the UI
 * thread, then adds one marker for the user's position and one per fetched location. The fields
 * currentLocation, nlocation, lat, lng and currentLocations carry data from one stage to the next,
 * so each stage relies on the earlier one having written them.
 */
package de.dralalor.cityguide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import blim.app.datahelper.BaseDataHelper;
import blim.app.datahelper.LocationHelper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class CurrentPlace extends FragmentActivity {
		
		/**
		 * Loaded from the assets in onCreate and applied only to the title text.
		 */
		Typeface font;
		
		//Generelle Werte
		String id = "";
    	String header = "";
    	boolean isCollapsed;
    	/**
    	 * Language code read in onCreate; "en" selects English texts, and any other value,
    	 * including "" after a read failure, selects German. getDetailProperties also sends it as
    	 * the service's request parameter.
    	 */
    	String language = "";
    	/**
    	 * Written by the location callback and read by LocationControl's worker thread; volatile
    	 * so the polling loop sees a write made on another thread.
    	 */
    	private volatile boolean hasLocation = false;
    	
    	/**
    	 * Written by LocationControl.onPostExecute and read by HeavyWorker for the position
    	 * marker; both are 0 when no fix was found.
    	 */
    	public double lat;
    	public double lng;
    	
    	
    	//google analytics
    	private GoogleAnalyticsTracker mGATracker;
    	
    	//maps views
    	private LocationControl locationControlTask;
    	SupportMapFragment mapView;
    	GoogleMap mMap;
    	
    	//Lib für location 
    	LocationHelper locHelper;
    
    	
    	//linear layouts
    	LinearLayout infoView;
    	
    	//location speichern
    	protected Location currentLocation;
    	/**
    	 * Last known fix from the network provider, or from GPS when the network has none. It is
    	 * read in onCreate and used by LocationControl only when the callback delivered nothing.
    	 */
    	public Location nlocation;
    	
    	//callback für location control
    	public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
    	    // Copies the passed location into currentLocation before setting the volatile flag.
    	    // Because of that order, the waiting thread sees the new location as soon as it sees
    	    // the flag, and it leaves its wait at the next one-second check.
    	    @Override
    	    public void gotLocation(Location location) {
    	        //Got the location!
    	    	
    	    	currentLocation = new Location(location);
    	    	hasLocation = true;
    	    }
    	};
    	
    	//helferklassen
    	ArrayList<?> currentLocations = null;
		/**
		 * HeavyWorker assigns and uses this field; onCreate declares its own local helper with the
		 * same name, which hides it there.
		 */
		BaseDataHelper helper = null;
		
    	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			BaseDataHelper helper = new BaseDataHelper();
			
			try {
				// On IOException language stays "", which later picks the German texts and icons.
				language = helper.getLanguage(this.getBaseContext());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// A custom title must be requested before setContentView; setFeatureInt below installs
			// the titlebar layout after the content is set.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

			// Einstellungen setzen
			setContentView(R.layout.currentplace);

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);

			font = Typeface.createFromAsset(this.getAssets(),
					"fonts/KvMd____.ttf");

			// init maps
			FragmentManager myFragmentManager = getSupportFragmentManager();
		    // The GoogleMap taken from the layout's fragment is kept in mMap so HeavyWorker can
		    // add markers to it later.
		    mapView = (SupportMapFragment)myFragmentManager.findFragmentById(R.id.map);
		    mMap = mapView.getMap();
		    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		   

			// Parent ID empfangen und PrimaryTabelle wählen
			Bundle extras = getIntent().getExtras();
			
			// Tracker failures are caught and ignored so that analytics cannot stop the screen
			// setup; the toolbar handlers do the same.
			try {
				mGATracker = GoogleAnalyticsTracker.getInstance();
				mGATracker.trackPageView("/Standort");
			}
			catch(Exception ex) {
				
			}

			// header read here is replaced right below by the fixed localized title.
			if (extras != null) {
				id = extras.getString("PRIMARY");
				header = extras.getString("TEXT");
			}

			final TextView title = (TextView) findViewById(R.id.title);
			if (language.equals("en"))
				header = "Current Position";
			else
				header = "Aktueller Standort";
			
			title.setText(header);
			title.setTypeface(font);

			// Tapping the title behaves like the back button.
			title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doBackAction(v);
					
				}
			});

			// eventlistener
			
			// Home
			ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);
			toolbarHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try
					{
						mGATracker.trackEvent("Home","Click", "", -1);
					}
					catch(Exception ex)
					{
						
					}
					Intent i = new Intent(getApplicationContext(),MainActivity.class);
		    		// CLEAR_TOP returns to an existing MainActivity and closes the activities
		    		// above it.
		    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		    		startActivity(i);			
				}
			});
			
			//favoriten
			ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
			toolbarFavorite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try
					{
						mGATracker.trackEvent("Favorite","Show", "", -1);
					}
					catch(Exception ex)
					{
						
					}
					Intent i = new Intent(getApplicationContext(),FavoriteView.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		startActivity(i);				
				}
			});

			// sprache
			
			ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
			toolbarLanguage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
							
					// Toggles the stored language between "en" and "de", then restarts the screen.
					if (language.equalsIgnoreCase("en")) {
		
						try
						{
							mGATracker.trackEvent("Language","Switch", "de", -1);
						}
						catch(Exception ex)
						{
							
						}
						
						try
						{
							helper.setLanguage(getBaseContext(), "de");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							mGATracker.trackEvent("Language","Switch", "en", -1);
						}
						catch(Exception ex)
						{
							
						}
						
						try
						{
							helper.setLanguage(getBaseContext(), "en");
						} catch (IOException e) {
							e.printStackTrace();	}
						
					}
					
					// Finishing and restarting with the same intent runs onCreate again, which
					// reads the new language and rebuilds the texts and icons.
					finish();
					startActivity(getIntent());
					
				}
			});
			
			// geo
			
			ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);
			
			//impressum
			ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);
			toolbarImpressum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try
					{
						mGATracker.trackEvent("Imprint","Click", "", -1);
					}
					catch(Exception ex)
					{
						
					}
					Intent i = new Intent(getApplicationContext(),Imprint.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		    		startActivity(i);				
				}
			});
			
			//bind images
			String lang = "";
			
			try {
				lang = helper.getLanguage(this.getBaseContext());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// In English the language button shows the German icon, because tapping it switches to
			// German, and the reverse holds for German.
			if (lang.equalsIgnoreCase("en"))
			{
				toolbarLanguage.setImageResource(R.drawable.icon_deutsch);
				toolbarFavorite.setImageResource(R.drawable.icon_favoriten_en);
				toolbarGeo.setImageResource(R.drawable.icon_standort_en);
				toolbarImpressum.setImageResource(R.drawable.icon_impressum_en);
				
			}
			else
			{
				toolbarLanguage.setImageResource(R.drawable.icon_english);
				toolbarFavorite.setImageResource(R.drawable.icon_favoriten);
				toolbarGeo.setImageResource(R.drawable.icon_standort);
				toolbarImpressum.setImageResource(R.drawable.icon_impressum);
			}
			
			
			//start location control
			locHelper = new LocationHelper();
			// Asks for a fix asynchronously; the result arrives later through locationResult.
			locHelper.getLocation(getBaseContext(), locationResult);
			
			// Starts the wait right after the request; its onPreExecute shows the search dialog on
			// the UI thread.
			locationControlTask = new LocationControl();
			locationControlTask.execute(CurrentPlace.this);
			
			LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // When GPS is off, the system location settings open over this screen while the wait
            // task keeps running.
            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settingsIntent);
            }

			String locationProvider = LocationManager.NETWORK_PROVIDER;
	       
			// getLastKnownLocation returns null when the provider has no cached fix, so GPS is
			// tried as the second source.
			nlocation = lm.getLastKnownLocation(locationProvider);
	        if (nlocation == null) {
	            locationProvider = LocationManager.GPS_PROVIDER;
	            nlocation = lm.getLastKnownLocation(locationProvider);
	        }
	 
	        if(nlocation != null){
	            System.out.println("Provider " + locationProvider + " has been selected.");
	            System.out.println(nlocation.getLatitude());
	            System.out.println(nlocation.getLongitude());
	        }
			
	        
			}
    	
    	/**
    	 * Hands over to the default back handling.
    	 */
    	public void doBackAction(View v) {
    		super.onBackPressed();
    		
    	}
			
			/**
			 * Started only by LocationControl.onPostExecute, after lat and lng are set. It loads
			 * all locations off the UI thread and draws the markers in onPostExecute.
			 */
			public class HeavyWorker extends AsyncTask<String, Context, Void> {
	            private ProgressDialog progressDialog = new ProgressDialog(CurrentPlace.this);
	            public HeavyWorker(Context ctx) {
	                // The dialog cannot be cancelled; it stays up until onPostExecute dismisses it
	                // after the markers are drawn.
	                progressDialog.setCancelable(false);
	                progressDialog.setMessage("Daten werden geladen...");
	                progressDialog.setTitle("Einen Moment.");
	                progressDialog.setIndeterminate(true);
	            }

	            @Override
	            protected void onPreExecute() {
	                progressDialog.show();
	            }

	            @Override
	            protected Void doInBackground(String... voids) {
	            	
	            	// A new helper is set up for the getLocationsAll operation on each run.
	            	// reflectionClass names the element type, and onPostExecute casts each result
	            	// to that class.
	            	helper = new BaseDataHelper();
	            	helper.OPERATION_NAME = "getLocationsAll";
					helper.SOAP_ACTION = "http://namespace.example/getLocationsAll";
					helper.reflectionClass = de.sydalix.cityguide.Classes.Location.class;
					helper.WSDL_TARGET_NAMESPACE = "http://namespace.example/";
					helper.SOAP_ADDRESS = "http://services.example/LocationServices.asmx";
					// The only request parameter is the current language.
					helper.properties = getDetailProperties();
					
					
					// Any of these exceptions is only printed and leaves currentLocations
					// unchanged.
					try {
						
							currentLocations = helper.getMultiDataAndParse();
						

					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}

					return null;
				
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	            	
	            	
	            	infoView = (LinearLayout) findViewById(R.id.info);
	            	
	            	if (currentLocations != null) {
	            		
	            		List<Marker> markers = new ArrayList<Marker>();
	            		
	            		
	            		
	            		// Uses lat and lng from LocationControl, so without any fix this marker
	            		// sits at 0,0.
	            		LatLng coordinateCurrent = new LatLng(lat, lng);
						
	            		Marker currentMarker = mMap.addMarker(new MarkerOptions()
						    .position(coordinateCurrent)
						    .title(header)
						    .snippet(header)
						    .icon(BitmapDescriptorFactory.fromResource(R.drawable.standort)));
						
						markers.add(currentMarker);
	            		
	            		
	            		// The built-in my-location layer is off, so only the custom marker shows
	            		// the user's position.
	            		mMap.setMyLocationEnabled(false);
	            		 
	            		// Centers the map on the position at zoom level 16 before the point
	            		// markers are added.
	            		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinateCurrent, 16));
	        		
	            		
	            		for (Object l : currentLocations) {
	            			double latLocation;
	            			double lngLocation;
	            			
	            			de.sydalix.cityguide.Classes.Location currentLocation = (de.sydalix.cityguide.Classes.Location) l;
	            				
							// Coordinates arrive as strings. A value that is not a number makes
							// parseDouble throw NumberFormatException, which is not caught here.
							latLocation = Double.parseDouble(currentLocation.getLatitude());
							lngLocation = Double.parseDouble(currentLocation.getLongitude());
							
							LatLng locationCord = new LatLng(latLocation, lngLocation);
							
							mMap.addMarker(new MarkerOptions()
						    .position(locationCord)
						    .title(currentLocation.getLocationName())
						    .snippet(currentLocation.getKategorie())
						    .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi)));
	            			
						}
	            		
	            	} else {
	            		System.out.println("Location IS NULL");
	            	}

	               
	                if(progressDialog != null && progressDialog.isShowing())
	                {
	                    progressDialog.dismiss();
	                }
	            }
	           
	        }
			
		
			/**
			 * Property sind die Properties für den Übergabeparameter
			 */
			public PropertyInfo[] getDetailProperties() {
				// Returns a single String property named "language" holding the activity's
				// language field; the local variable of the same name hides the field, so the
				// field is reached through this.
				PropertyInfo[] properties = new PropertyInfo[1];

				PropertyInfo language = new PropertyInfo();
				language.setName("language");
				language.setType(String.class);
				language.setValue(this.language);

				properties[0] = language;

				return properties;
			}
			
			/**
			 * Waits for a location fix behind a dialog, then fixes lat and lng and starts
			 * HeavyWorker.
			 */
			private class LocationControl extends AsyncTask<Context, Void, Void>
		    {

		        private final ProgressDialog dialog = new ProgressDialog(CurrentPlace.this);
		        // can use UI thread here
		        @Override
		        protected void onPreExecute() {
		           this.dialog.setMessage("Tap to cancel");
		           if (language.equals("en"))
		        	   this.dialog.setTitle("Searching GPS");
		           else
		        	   this.dialog.setTitle("Suche GPS");
		           
		           // Cancelling or pressing the button only dismisses the dialog; the background
		           // wait goes on, and HeavyWorker still starts when it ends.
		           this.dialog.setCancelable(true);
		            this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", 
		            		   new DialogInterface.OnClickListener() {
		            		      public void onClick(DialogInterface dialog, int which) {
		            		         if(which==DialogInterface.BUTTON_NEGATIVE) {
		            		            dialog.dismiss();
		            		            
		            		         }
		            		      }
		            		   });
		           

		           this.dialog.show();
		        }
		         
		        // automatically done on worker thread (separate from UI thread)
		        @Override
		        protected Void doInBackground(final Context... args) {
		        	
		        	// wait up to 40 seconds for a location fix
		        	Long t = Calendar.getInstance().getTimeInMillis();
		        	// Checks once per second. For example, a fix arriving at 3.4 s ends the loop
		        	// at about the 4 s check, and with no fix the loop ends once 40000 ms have
		        	// passed, after about 40 sleeps. An interrupt is printed and the loop
		        	// continues.
		        	while (!hasLocation && Calendar.getInstance().getTimeInMillis() - t < 40000) {
		        		   try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		        	}
		        	
		        	return null;
		        }

		        @Override
		        protected void onPostExecute(final Void unused) {
		            // The user may already have dismissed the dialog, so it is dismissed only
		            // while still showing.
		            if (this.dialog.isShowing()) {
		                this.dialog.dismiss();}
		            
		            // The callback fix comes first; only without it the last known fix from onCreate is
		            // used, and without either the position is 0,0.
		            if (currentLocation == null && nlocation != null) {
		            	currentLocation = nlocation;
		            }
		            
		            // These coordinates are read later by HeavyWorker for the position marker.
		            if (currentLocation != null) {
		        		lat = currentLocation.getLatitude();
		        		lng = currentLocation.getLongitude();
		        	} else {
		        		lat = 0;
		        		lng = 0;
		        	}
		        	
		            // Loading the points starts only here, after the location wait, and not once the
		            // user has left the screen.
		            if (getApplicationContext() != null && !isFinishing()) {
		            	new HeavyWorker(getApplicationContext()).execute();
		            }
		        }
		    }
					
	}
