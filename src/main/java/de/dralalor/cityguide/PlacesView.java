/*
 * Shows a list of locations for one fixed category, fetched from a SOAP service only after a short
 * wait for the device position. onCreate sets the endpoint, request parameters and row class,
 * builds the title bar and toolbar, then asks LocationHelper for a fix and starts LocationControl.
 * locationResult stores the fix and raises hasLocation, which LocationControl polls on a
 * background thread. When the wait ends, it copies the coordinates into lat and lng on the UI
 * thread, rebuilds the request with getProperties and runs call(). getObject retitles the screen
 * from a fetched row's category.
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

public class PlacesView extends AsyncDataActivity implements
		IBaseActivity {

	TextView title;
	Typeface font;
	String language = "";
	private LocationControl locationControlTask;
	/**
	 * Coordinates sent with the request. They stay 0.0 until LocationControl's onPostExecute fills
	 * them, and are set to 0 when no fix arrived.
	 */
	public double lat;
	public double lng;
	protected Location currentLocation;
	/**
	 * Written by locationResult and polled by LocationControl on its worker thread; volatile so
	 * the poll sees the change without other synchronization.
	 */
	private volatile boolean hasLocation = false;
	LocationHelper locHelper;
	private GoogleAnalyticsTracker mGATracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Endpoint, operation and row settings are assigned before super.onCreate, so they are
		// already set when the inherited onCreate runs.
		SOAP_ADDRESS = "http://webservice.example/LocationServices.asmx";
		SOAP_ACTION = "http://guide-namespace.example/getLocations";
		checkPremium = false;
		OPERATION_NAME = "getLocations";
		WSDL_TARGET_NAMESPACE = "http://guide-namespace.example/";

		BaseDataHelper helper = new BaseDataHelper();
		try {
			this.language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Built here while lat and lng are still 0.0; LocationControl replaces this array once the
		// position wait ends.
		this.properties = getProperties();
		this.dataTableId = R.id.dataTable;
		this.reflectionClass = de.sydalix.cityguide.Classes.Location.class;
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView for the custom title to be
		// accepted; setFeatureInt then installs the titlebar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		// Set the Font
		font = Typeface.createFromAsset(this.getAssets(),
				"fonts/KvMd____.ttf");

		this.title = (TextView) findViewById(R.id.title);
		this.title.setTypeface(font);
		this.title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlacesView.this.doBackAction(v);
			}
		});
		// Analytics failures are swallowed so they never stop the screen from loading. If
		// getInstance throws, mGATracker stays null and each later trackEvent fails inside its own
		// catch, so the button actions still run.
		try{
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/LocationList");
		}catch (Exception e) { }
		
		ImageView back = (ImageView) findViewById(R.id.backbutton);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlacesView.this.doBackAction(v);
			}
		});

		ImageView itemImage = (ImageView) findViewById(R.id.photo);

		if (itemImage != null)
			itemImage.setImageResource(R.drawable.android_arrow);

		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);
		toolbarHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					mGATracker.trackEvent("Home",		 
							"Click",		 
							"", 	 
							-1);
				}catch(Exception e){
					
				}
				// CLEAR_TOP: if MainActivity is already in the back stack, the activities above
				// it, including this one, are closed instead of a new copy being stacked.
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
		toolbarFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					mGATracker.trackEvent("Favorite",		 
							"Show",		 
							"", 	 
							-1);
				}catch(Exception e){
					
				}
				Intent intent = new Intent(getApplicationContext(),
						FavoriteView.class);
				// This button uses NEW_TASK, while the other toolbar buttons use CLEAR_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
		toolbarLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the language: "en" in any case switches to "de". Any other value,
				// including the initial empty string left when reading failed, switches to "en".
				// finish followed by startActivity(getIntent()) restarts this screen so onCreate
				// reads the new language and rebuilds the labels, icons and request.
				if (language.equalsIgnoreCase("en")) {
					try{
						mGATracker.trackEvent("Language",		 
								"Switch",		 
								"de", 	 
								-1);
					}catch(Exception e){
						
					}
					try {
						helper.setLanguage(getBaseContext(), "de");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try{
						mGATracker.trackEvent("Language",		 
								"Switch",		 
								"en", 	 
								-1);
					}catch(Exception e){
						
					}
					try {
						helper.setLanguage(getBaseContext(), "en");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				finish();
				startActivity(getIntent());
			}
		});

		ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);
		toolbarGeo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					mGATracker.trackEvent("Standort",		 
							"Click",		 
							"", 	 
							-1);
				}catch(Exception e){
					
				}
				Intent intent = new Intent(getApplicationContext(),
						CurrentPlace.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);
		toolbarImpressum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					mGATracker.trackEvent("Imprint",		 
							"Click",		 
							"", 	 
							-1);
				}catch(Exception e){
					
				}
				Intent intent = new Intent(getApplicationContext(),
						Imprint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		// The language button shows the icon of the other language, and the remaining icons use
		// their English artwork only when the language is "en".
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

		// The fix request starts before the wait task, so locationResult can fire while
		// LocationControl polls. call() is not run here but in LocationControl.onPostExecute.
		locHelper = new LocationHelper();
		locHelper.getLocation(getBaseContext(), locationResult);
		this.locationControlTask = new LocationControl();
		this.locationControlTask.execute(this);

	}

	/**
	 * Callback from LocationHelper: it copies the Location first and sets hasLocation last, so by
	 * the time the flag is seen, currentLocation is already assigned.
	 */
	public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			currentLocation = new Location(location);
			hasLocation = true;
		}
	};

	/**
	 * Shows a cancelable progress dialog while waiting up to 40 seconds for a fix; the Context
	 * passed to execute is not read.
	 */
	private class LocationControl extends AsyncTask<Context, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(
				PlacesView.this);

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Tap to cancel");
			if (language.equals("en"))
				this.dialog.setTitle("Searching GPS");
			else
				this.dialog.setTitle("Suche GPS");
			this.dialog.setCancelable(true);
			// Cancel only dismisses the dialog; the background wait keeps running and the request
			// is still sent when it ends.
			this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_NEGATIVE)
								dialog.dismiss();
						}
					});
			this.dialog.show();
		}

		@Override
		protected Void doInBackground(final Context... args) {
			// Polls once a second until hasLocation is true or 40000 ms have passed since t. The
			// wait therefore lasts at most about 40 seconds plus one sleep. An interrupt is logged
			// and the loop carries on.
			Long t = Calendar.getInstance().getTimeInMillis();
			while (!hasLocation
					&& (Calendar.getInstance().getTimeInMillis() - t) < 40000) {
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
			// The dialog may already be gone if Cancel was tapped, hence the check before
			// dismissing.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// With no fix, both coordinates are sent as 0. For example, a fix at 52.52, 13.40 ends
			// up as the strings "52.52" and "13.4" in getProperties.
			if (currentLocation != null) {
				lat = currentLocation.getLatitude();
				lng = currentLocation.getLongitude();
			} else {
				lat = 0;
				lng = 0;
			}
			// The request must be rebuilt here because the array from onCreate captured lat and
			// lng before the wait.
			properties = getProperties();
			call();
		}
	}

	/**
	 * Shared by the title text and the back arrow; runs the inherited back handling.
	 */
	public void doBackAction(View v) {
		super.onBackPressed();
	}

	@Override
	public Object getObject() {
		// Casts to the row class set as reflectionClass in onCreate and shows its category as the
		// title. The value returned comes from a second super.getObject call.
		de.sydalix.cityguide.Classes.Location current = (de.sydalix.cityguide.Classes.Location) super.getObject();
		this.title.setText(current.getKategorie());

		return super.getObject();

	}

	@Override
	public PropertyInfo[] getProperties() {
		// Five parameters in fixed order: category id 157, an empty search string, the language,
		// and lat and lng as decimal strings made by concatenating with an empty string.
		PropertyInfo[] _properties = new PropertyInfo[5];
		PropertyInfo propertyKategorie = new PropertyInfo();
		propertyKategorie.setName("kategorie_id");
		propertyKategorie.setValue(157);
		propertyKategorie.setType(Integer.class);
		_properties[0] = propertyKategorie;

		PropertyInfo propertySearch = new PropertyInfo();
		propertySearch.setName("search");
		propertySearch.setValue("");
		propertySearch.setType(String.class);
		_properties[1] = propertySearch;

		PropertyInfo propertyLanguage = new PropertyInfo();
		propertyLanguage.setName("language");
		propertyLanguage.setValue(this.language);
		propertyLanguage.setType(String.class);
		_properties[2] = propertyLanguage;

		PropertyInfo propertyLat = new PropertyInfo();
		propertyLat.setName("lat");
		propertyLat.setValue(this.lat + "");
		propertyLat.setType(String.class);
		_properties[3] = propertyLat;

		PropertyInfo propertyLng = new PropertyInfo();
		propertyLng.setName("lng");
		propertyLng.setValue(this.lng + "");
		propertyLng.setType(String.class);
		_properties[4] = propertyLng;

		return _properties;
	}
}
