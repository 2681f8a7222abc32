/*
 * Shows one event's details, a map and a route from the user's position to the event, plus a
 * favorite toggle. onCreate builds the toolbar, hides the map and asks LocationHelper for a
 * position; the LocationControl task then waits up to 40 seconds for that callback. Only after the
 * wait does it store lat/lng, falling back to 0/0, and start HeavyWorker. HeavyWorker fetches the
 * Event over SOAP in the background, then fills the views, markers, route HTML and click listeners
 * on the UI thread. The helper, currentEvent, lat/lng and the isDetail/isCollapsed/isFavorite
 * flags are fields that these steps and the listeners share.
 */
package de.dralalor.cityguide;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blim.app.datahelper.BaseDataHelper;
import blim.app.datahelper.LocationHelper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.sydalix.cityguide.Classes.Event;
import de.sydalix.cityguide.helper.CityGuideHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Klasse zur Anzeige der Detailinformationen zu einem Event.
 *
 */

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class EventDetail extends FragmentActivity {
	
	/** ID des Events */
	String id = "";
	
	/** Bezeichnung des Events */
	String header = "";
	
	/** Aktuell aktive Sprache */
	String language = "";
	
	/** EXTRA */
	String special="";
	
	/** Aktuelle Latitude */
	public double lat;
	
	/** Aktuelle Longitude */
	public double lng;
	
	/** Aktuelle Location */
	protected Location currentLocation;
	
	/** Hilfsklasse für Location funktionen */
	LocationHelper locHelper;
	
	/** Google Analytics Tracker */
	private GoogleAnalyticsTracker mGATracker;
	
	/** Layout zur Anzeige der Route */
	RelativeLayout routeSwitch;
	
	/** Infoview für die Detailansicht */
	LinearLayout infoView;
	
	/** Event, für das Details angezeigt werden sollen */
	Event currentEvent = null;
	
	/** Hilfsklasse für Data Requests */
	BaseDataHelper helper = null;
	
	/** Useing a SupportMapFragment here */
	SupportMapFragment mapView;
    /**
     * Taken from the map fragment in onCreate and set to hybrid type; HeavyWorker.onPostExecute
     * later adds markers, moves the camera and draws the route on it.
     */
    GoogleMap mMap;
    
	/** Aktuelle View: {@code TRUE} Detailinfos, {@code FALSE} Kartenansicht */
    boolean isDetail;
	
	/** Ist das Event ein Favorit: {@code TRUE} Ja, {@code FALSE} Nein */
	boolean isFavorite;


    /**
     * Loaded once from the assets in onCreate and applied to the title and to each text view that
     * onPostExecute fills.
     */
    Typeface font;
	
	/**
	 * Legt fest, ob die Detailansicht augeklappt oder zusammengefaltet ist:
	 * <ul>
	 * <li>{@code TRUE} - Detailansicht zusammengefaltet.</li>
	 * <li>{@code FALSE} - Detailansicht augeklappt.</li>
	 * </ul>
	 */
	boolean isCollapsed;
	
	/** LocationControl Task zur Ermittlung der Koordinaten */
	private LocationControl locationControlTask;

	/** Ermittelte Koordinaten verfügbar: {@code TRUE} Ja: ansonsten {@code FALSE}  */
	private volatile boolean hasLocation = false;
	
	/** Callback, der die ermittelte Location übernimmt */
	public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {		
		// Filled in by LocationHelper and polled by LocationControl. Nothing here decides when the
		// poll loop stops; it stops on the flag set below or after its 40 second limit.
		@Override
		public void gotLocation(Location location) {
			// Copies the incoming Location, so later changes to the caller's object do not show up
			// in currentLocation.
			currentLocation = new Location(location);
			// Written after currentLocation. Because hasLocation is volatile, a thread that reads
			// it as true also sees the copied location. Only this write ends LocationControl's
			// wait loop early.
			hasLocation = true;
		}
	};
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Order matters in onCreate: the language must be known before the icons are chosen, and
		// the window feature must be requested before setContentView.
		super.onCreate(savedInstanceState);
		helper = new BaseDataHelper();
		try {
			// If reading the stored language fails, language stays "" and every later check treats
			// the screen as German.
			language = helper.getLanguage(getBaseContext());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	    // The typeface is created from a file in the assets folder. A missing file would make
	    // createFromAsset throw here, before any view exists.
	    font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
	    
		// The screen starts in detail mode, so the first click on the detail button switches to
		// the map.
		this.isDetail = true;
		// Android requires requestWindowFeature before setContentView; the matching setFeatureInt
		// call comes after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// IDs laden...
		Bundle extras = getIntent().getExtras();
		// Without extras, id, header and special keep their "" defaults. The SOAP request in
		// getDetailProperties then cannot parse the empty id.
		if (extras != null) {
			id = extras.getString("PRIMARY");
			header = extras.getString("TEXT");
			special = extras.getString("SPECIAL");
		}
		// Tracker initialisieren...
		try {
			// Tracking errors are swallowed here and at each trackEvent call below, so analytics
			// can never stop the screen from opening or a click from acting.
			mGATracker = GoogleAnalyticsTracker.getInstance();
	    	mGATracker.trackPageView("/EventDetail");
		} catch (Exception e) {
			// nothing
		}
		// Seite zeichnen
		setContentView(R.layout.eventdetail);
		// Swaps the custom title bar layout in. This only works because FEATURE_CUSTOM_TITLE was
		// requested before setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		// Initialisieren der Map
        mapView = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // mMap is used without a null check in the setup below and in HeavyWorker.onPostExecute.
        mMap = mapView.getMap();
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		
        TextView title = (TextView) findViewById(R.id.title);
		// The title shows the TEXT extra; clicking it acts like the back key through doBackAction.
		title.setText(header);
		title.setTypeface(font);
		
		title.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
    	    	doBackAction(view);
            }
        });
		
		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);
		toolbarHome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	try {
    				mGATracker.trackEvent("Home", "Click", "", -1);
    			} catch (Exception e) {
    				// nothing
    			}
            	Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
                // MainActivity instead of pushing a new copy on top.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
		
		ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
		toolbarFavorite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	try {
    				mGATracker.trackEvent("Favorite", "Show", "", -1);
    			} catch (Exception e) {
    				// nothing
    			}
				Intent i = new Intent(getApplicationContext(), FavoriteView.class);
                // Unlike the other toolbar targets, the favorites list starts with
                // FLAG_ACTIVITY_NEW_TASK, not CLEAR_TOP.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
		
		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
		toolbarLanguage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	// The toggle flips between the two languages: "en" switches to "de", and any other
            	// value, including "", switches to "en".
            	if(language.equalsIgnoreCase("en")){
            		try {
        				mGATracker.trackEvent("Language", "Switch", "de", -1);
        			} catch (Exception e) {
        				// nothing
        			}
            		try {
    					helper.setLanguage(getBaseContext(), "de");
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
            	}else{
            		try {
        				mGATracker.trackEvent("Language", "Switch", "en", -1);
        			} catch (Exception e) {
        				// nothing
        			}
            		try {
    					helper.setLanguage(getBaseContext(), "en");
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
            	}
            	// Finishing and restarting with the same intent rebuilds the screen with the same
            	// extras, so onCreate reads the language just stored.
            	finish();
            	startActivity(getIntent());
            }
        });
		
		ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);
		toolbarGeo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	try {
    				mGATracker.trackEvent("Standort", "Click", "", -1);
    			} catch (Exception e) {
    				// nothing
    			}
            	Intent i = new Intent(getApplicationContext(), CurrentPlace.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
		
		ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);
		toolbarImpressum.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	try {
    				mGATracker.trackEvent("Imprint", "Click", "", -1);
    			} catch (Exception e) {
    				// nothing
    			}
            	Intent i = new Intent(getApplicationContext(), Imprint.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
		
		try {
			// Reads the language again right before the icons are chosen. "en" picks the English
			// icon set; any other value picks the German set.
			language = helper.getLanguage(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(language.equalsIgnoreCase("en")){
			// The language button shows the flag of the language it switches to, so in English
			// mode it shows the German icon.
			toolbarLanguage.setImageResource(R.drawable.icon_deutsch);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten_en);
			toolbarGeo.setImageResource(R.drawable.icon_standort_en);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum_en);
		}else{
			toolbarLanguage.setImageResource(R.drawable.icon_english);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten);
			toolbarGeo.setImageResource(R.drawable.icon_standort);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum);
		}
		
		// For API levels above Gingerbread, permitAll turns off StrictMode thread checks for this
		// UI thread. The helper calls made later in onPostExecute and in the click listeners also
		// run on this thread.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		// The map stays invisible until the user switches to it through the detail or route
		// button. INVISIBLE keeps its layout space reserved.
		mapView.getView().setVisibility(View.INVISIBLE);
		locHelper = new LocationHelper();
		// Starts the asynchronous position lookup. Its result arrives through locationResult,
		// which sets currentLocation and hasLocation.
		locHelper.getLocation(getBaseContext(), locationResult);
		locationControlTask = new LocationControl();
		// The event request is not started here; LocationControl starts HeavyWorker only after its
		// wait ends, so lat/lng are set before the route is computed.
		locationControlTask.execute(this);
	}
	
	/**
	 * Erzeugt eine Animation, die die Höhe des {@link View} <code>v</code>
	 * setzt und es am Ende des Zusammenklappens ausblendet.
	 * 
	 * @param v
	 *            {@link View} - Das {@link View}, das animiert wird.
	 * @param expand
	 *            Legt fest, wie sich das <code>v</code> verhält.
	 * @return {@link Animation} - Die Animation, die benutzt wird.
	 */
	public static Animation expand(final View v, final boolean expand) {
		// Calls the view's own protected onMeasure through reflection, with an unspecified height
		// and a width of at most the parent's measured width. Any failure, such as the class not
		// declaring onMeasure, is only printed and the method goes on.
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			m.invoke(v, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The starting height is 10 px when expand is true and 195 px otherwise. The view is then
		// made visible so the animation can be seen.
		if (expand) {
			v.getLayoutParams().height = 10;
		} else {
			v.getLayoutParams().height = 195;
		}
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The height does not depend on interpolatedTime. From the first frame it is set
				// to 10 px when expand is true and 130 px otherwise.
				int newHeight = 130;
				if (expand) {
					newHeight = 10;
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();
				// Only at the last frame (interpolatedTime 1) of a collapse is the view set to
				// GONE, which frees its layout space.
				if (interpolatedTime == 1 && !expand) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that this animation changes the view's
				// bounds, so layout is redone while it runs.
				return true;
			}
		};
		// Runs for 100 ms; the caller must start the returned Animation on the view.
		a.setDuration(100);
		return a;
	}
	
	/**
	 * Handhabt den Klick auf den Titel.<br />
	 * Standardaktion: kehrt auf die Seite zurück, von der der Benutzer
	 * gekommen ist.
	 * 
	 * @see android.app.Activity#onBackPressed()
	 * @param v
	 *            {@link View} - Das beschriebene {@link View}.
	 */
	public void doBackAction(View v) {
		// Calls the superclass back handling directly, so any override of onBackPressed in this
		// activity would be skipped.
		super.onBackPressed();
	}
	
	/**
	 * Task, der die Detailinformationen zu einem Event lädt und anzeigt.
	 * 
	 * @see android.os.AsyncTask
	 */
	public class HeavyWorker extends AsyncTask<String, Context, Void> {
		/** {@link ProgressDialog} für die Initialisierungsphase */
		private ProgressDialog progressDialog;
		
		/**
		 * Konstruktor:<br />
		 * Initialisiert den <code>progressDialog</code>.
		 * 
		 * @param context
		 *            {@link Context}
		 */
		public HeavyWorker(Context context) {
			// The dialog is tied to the activity window, not to the passed context, because a
			// dialog needs an activity window to show.
			progressDialog = new ProgressDialog(EventDetail.this);
			// The dialog cannot be cancelled; only onPostExecute dismisses it, after the UI is
			// filled or the event turned out null.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Daten werden geladen...");
			progressDialog.setTitle("Einen Moment.");
			progressDialog.setIndeterminate(true);
		}
		
		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		protected void onPreExecute() {
			// Showing a dialog on an activity that is already closing would attach a window to a
			// dying activity, so it is skipped then.
			if ((progressDialog != null) && (!EventDetail.this.isFinishing())) {
				progressDialog.show();
			}
		}
		
		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected Void doInBackground(String... params) {
			// Replaces the shared helper field. From here on, onPostExecute, the route buttons and
			// the favorite lookups all use this SOAP-configured instance.
			helper = new BaseDataHelper();
			helper.OPERATION_NAME = "getEventById";
			helper.SOAP_ACTION = "http://cityguide.example/getEventById";
			// The reflection class tells the helper which type to build from the SOAP response,
			// which is why the result is cast to Event.
			helper.reflectionClass = Event.class;
			helper.WSDL_TARGET_NAMESPACE = "http://cityguide.example/";
			helper.SOAP_ADDRESS = "http://services.cityguide.example/EventServices.asmx";
			// The request parameters are the numeric event id and the current language. See
			// getDetailProperties for their order.
			helper.properties = getDetailProperties();
			
			try {
				// Any of the caught exceptions leaves currentEvent null. onPostExecute then skips
				// all view setup and only dismisses the progress dialog.
				currentEvent = (Event) helper.getSingleDataAndParse();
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
		
		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Void result) {
			infoView = (LinearLayout) findViewById(R.id.infoSpecial);
			// The whole detail setup runs only when the background request produced an Event.
			if (currentEvent != null) {
				// Titel...
				TextView eventName = (TextView) findViewById(R.id.eventName);
				eventName.setText(currentEvent.getEventName());
				eventName.setTypeface(font);
				
				// Datum formatieren...
				TextView eventDatum = (TextView) findViewById(R.id.eventDatum);
				eventDatum.setTypeface(font);
				SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
				Date date = null;
				// The service gives date and time separated by 'T'. Turning it into a space lets
				// the "yyyy-MM-dd hh:mm:ss" pattern parse it, and the date is then shown as
				// dd.MM.yyyy.
				String dtString = currentEvent.getDatum().replace("T", " ");
				try {
					date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.GERMANY).parse(dtString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dtString = df.format(date);
				eventDatum.setText(dtString);
				
				// Bild herunterladen...
				ImageView locationImage = (ImageView) findViewById(R.id.locationImage);
				LinearLayout imageHolder = (LinearLayout) findViewById(R.id.imageHolder);
				// When the image path contains "nopic_city", nothing is downloaded and the image
				// holder shrinks to 40 px. Any other path is loaded asynchronously into
				// locationImage.
				if (currentEvent.getBild().indexOf("nopic_city") == -1) {
					UrlImageViewHelper.setUrlDrawable(locationImage, currentEvent.getBild());
				} else {
					imageHolder.getLayoutParams().width = 40;
				}

				// Beschreibung...
				TextView description = (TextView) findViewById(R.id.description);
				description.setText(currentEvent.getBeschreibung());
				// ScrollingMovementMethod lets the description scroll inside its fixed-height
				// TextView.
				description.setMovementMethod(new ScrollingMovementMethod());
				description.setTypeface(font);
				
				WebView webView = (WebView) findViewById(R.id.webView);
				LinearLayout detailview = (LinearLayout) findViewById(R.id.detailview);
				try {
					String mime = "text/html";
					String encoding = "utf-8";
					// The first route is computed for walking from lat/lng, which LocationControl
					// set (0/0 when no position arrived), to the event's parsed coordinates.
					String innerSteps = helper.getWayFromTo(lat, lng,
							Double.parseDouble(currentEvent.getLatitude()),
							Double.parseDouble(currentEvent.getLongitude()),
							helper.getLanguage(getBaseContext()), "walking");
					// The header is HTML-escaped before it is put into the page. String.valueOf
					// turns a null header into the text "null" rather than failing.
					webView.loadDataWithBaseURL(null, innerSteps + "<div style=\"width:100%;\"><b>" + TextUtils.htmlEncode(String.valueOf(header)) + "</b><br /><br /><br /></div>", mime, encoding, null);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Detail mode is the starting view: the description is visible while the map and
				// the route panel stay hidden.
				description.setVisibility(View.VISIBLE);
				
				// Uhrzeit...
				TextView uhrzeit = (TextView) findViewById(R.id.eventUhrzeit);
				uhrzeit.setTypeface(font);
				String uhrzeitString = currentEvent.getUhrzeit();
				// An end time is added only if it is neither empty nor "00:00". For example,
				// "19:00" and "22:00" give "19:00 - 22:00", while "19:00" with "00:00" stays
				// "19:00".
				if (!currentEvent.getUhrzeit_Ende().equals("") && !currentEvent.getUhrzeit_Ende().equals("00:00")) {
					uhrzeitString += " - " + currentEvent.getUhrzeit_Ende();
				}
				uhrzeit.setText(uhrzeitString);

				// Veranstaltungsort...
				TextView eventLocation = (TextView) findViewById(R.id.eventLocation);
				eventLocation.setText(currentEvent.getLocationName());
				eventLocation.setTypeface(font);
				
				// Route...
				LinearLayout layout = (LinearLayout) findViewById(R.id.buttonview);
				double latLocation = Double.parseDouble(currentEvent.getLatitude());
				double lngLocation = Double.parseDouble(currentEvent.getLongitude());
				LatLng coordinateLocation = new LatLng(latLocation, lngLocation);
				// The event marker is always added. The current-position marker below is optional,
				// so markers holds one or two entries.
				Marker locationMarker = mMap.addMarker(new MarkerOptions()
		        .position(coordinateLocation)
		        .title(currentEvent.getEventName())
		        .snippet(currentEvent.getLocationName())
		        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ziel)));
				
				LatLng coordinateCurrent = new LatLng(lat, lng);
				
				
				List<Marker> markers = new ArrayList<Marker>();

				
				// The user's marker is added only for a latitude above 0. With the 0/0 fallback
				// from LocationControl, it is left out.
				if(coordinateCurrent.latitude > 0) {
					Marker currentMarker = mMap.addMarker(new MarkerOptions()
			        .position(coordinateCurrent)
			        .title("Aktueller Standort")
			        .snippet("Aktueller Standort")
			        .icon(BitmapDescriptorFactory.fromResource(R.drawable.standort)));
					markers.add(currentMarker);
				}
				
				markers.add(locationMarker);
				// Centres on the current coordinate at zoom 16 first. The bounds move below then
				// replaces this camera position.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinateCurrent, 16));
				
				Double minLat = Double.MAX_VALUE;
				Double minLong =  Double.MAX_VALUE;
				Double maxLat = -Double.MAX_VALUE;
				Double maxLong = -Double.MAX_VALUE;
				
				// Builds the bounding box of all markers. For example, positions (50.1, 8.6) and
				// (50.2, 8.7) give a southwest corner of (50.1, 8.6) and a northeast corner of
				// (50.2, 8.7). With one marker both corners are the same point.
				for (int i = 0; i < markers.size(); i++) {
					minLat = Math.min(markers.get(i).getPosition().latitude, minLat);
					minLong =  Math.min(markers.get(i).getPosition().longitude, minLong);
					maxLat = Math.max(markers.get(i).getPosition().latitude, maxLat);
					maxLong = Math.max(markers.get(i).getPosition().longitude, maxLong);
				} 
				if(markers.size() > 0) {
					LatLng southwest = new LatLng(minLat, minLong);
					LatLng northeast = new LatLng(maxLat, maxLong);
					LatLngBounds bounds = new LatLngBounds(southwest, northeast);
					// Fits the box into the map with 50 px padding on each side.
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
				}
                
				routeSwitch = (RelativeLayout) findViewById(R.id.routeSwitch);
				TextView wayTo = (TextView) findViewById(R.id.wayToText);
				wayTo.setTypeface(font);
				wayTo.setTextColor(Color.parseColor("#000000"));
				if(language.equals("en")){
					wayTo.setText("Way to " + currentEvent.getEventName() + " (walking)");
				}else{
					wayTo.setText("Weg zu " + currentEvent.getEventName() + " (zu Fuß)");
				}
				webView.setBackgroundColor(Color.parseColor("#F4F4F4"));
                // Draws the route line from the helper's polyLineString. This runs after the
                // walking getWayFromTo call above, made on the same helper instance.
                helper.addRouteOnMap(mMap, helper.polyLineString);
				
				// Route anzeigen oder Route verstecken...
				ImageView route = (ImageView) findViewById(R.id.route);
				route.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isCollapsed starts false, so the first click shows the route panel and
						// hides the map, growing detailview by 195 px; the next click shows the map
						// and takes the 195 px back. Both branches shrink infoView to 10 px.
						if (isCollapsed) {
							try {
				    			mGATracker.trackEvent("EventViewSwitch", "Switch", "route", -1);
				    		} catch (Exception e) {
				    			// nothing
				    		}
							mapView.getView().setVisibility(View.VISIBLE);
				        	description.setVisibility(View.INVISIBLE);
				        	routeSwitch.setVisibility(View.INVISIBLE);
				        	route.setImageResource(R.drawable.route);
				        	isCollapsed = false;
				        	// detailview.getHeight() is the height from the last layout pass, so
				        	// the 195 px change is relative to what is on screen now.
				        	detailview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, detailview.getHeight() - 195));
							infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
						} else {
							mapView.getView().setVisibility(View.INVISIBLE);
				        	description.setVisibility(View.INVISIBLE);
				        	routeSwitch.setVisibility(View.VISIBLE);
				        	infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
				        	detailview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, detailview.getHeight() + 195));
				        	isCollapsed = true;
						}
					}
				});
				
				// Detailansicht anzeigen oder zur Karte wechseln...
				final ImageView detail = (ImageView) findViewById(R.id.detailButton);
				if(language.equals("en")){
					detail.setImageResource(R.drawable.karte_en);
				}else{
					detail.setImageResource(R.drawable.karte);
				}
				detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
			    			mGATracker.trackEvent("EventViewSwitch", "Switch", "detail", -1);
			    		} catch (Exception e) {
			    			// nothing
			    		}
						// Each click flips between the map and the description. The button icon
						// names the view the next click will show: "karte" while details are
						// shown, "detail" while the map is shown.
						if (isDetail) {
							if(language.equals("en")){
								detail.setImageResource(R.drawable.detail_en);
							}else{
								detail.setImageResource(R.drawable.detail);
							}
				        	mapView.getView().setVisibility(View.VISIBLE);
				        	description.setVisibility(View.INVISIBLE);
				        	routeSwitch.setVisibility(View.INVISIBLE);
				        	isDetail = false;
						} else {
							isDetail = true;
							
							if(language.equals("en")){
								detail.setImageResource(R.drawable.karte_en);
							}else{
								detail.setImageResource(R.drawable.karte);
							}
				        	mapView.getView().setVisibility(View.INVISIBLE);
				        	description.setVisibility(View.VISIBLE);
				        	routeSwitch.setVisibility(View.INVISIBLE);
						}
						// Both branches reset infoView to 195 px. This undoes the 10 px height the
						// route button sets.
						infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 195));
						// If the route panel was open, detailview gives back 130 px. For example,
						// a laid-out height of 300 px grows to 495 px when the route opens, and
						// shrinks to 365 px after this click.
						if(isCollapsed) {
							detailview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, detailview.getHeight() - 130));
						}
						
						// The route panel counts as closed after any detail click, so the next
						// route click opens it again.
						isCollapsed = false;
					}
				});

                final ImageView walking = (ImageView) findViewById(R.id.walking);
                final ImageView driving = (ImageView) findViewById(R.id.driving);
				walking.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
		    				mGATracker.trackEvent("EventViewSwitch", "Switch", "route_walkin", -1);
		    			} catch (Exception e) {
		    				// nothing
		    			}
						try {
							String mime = "text/html";
							String encoding = "utf-8";
							// Asks the helper again for walking steps and reloads the page with
							// the header appended. The red icon then marks walking as the active
							// mode.
							String innerSteps = helper.getWayFromTo(lat, lng,
									Double.parseDouble(currentEvent.getLatitude()),
									Double.parseDouble(currentEvent.getLongitude()),
									helper.getLanguage(getBaseContext()),
									"walking");
							webView.loadDataWithBaseURL(null, innerSteps + "<div style=\"width:100%;\"><b>" + TextUtils.htmlEncode(String.valueOf(header)) + "</b><br /><br /><br /></div>", mime, encoding, null);
							// Icons and the label change only after the route was loaded. On an
							// IOException or JSONException, the previous state stays as it was.
							walking.setImageResource(R.drawable.walkin_red);
							driving.setImageResource(R.drawable.driving);
							if(language.equals("en")){
								wayTo.setText("Way to " + currentEvent.getEventName() + " (walking)");
							}else{
								wayTo.setText("Weg zu " + currentEvent.getEventName() + " (zu Fuß)");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

                driving.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						try {
			    			mGATracker.trackEvent("EventViewSwitch", "Switch", "route_driving", -1);
			    		} catch (Exception e) {
			    			// nothing
			    		}
                        try {
                            String mime = "text/html";
                            String encoding = "utf-8";
                            // Same as the walking handler, but with "driving" as the mode and the
                            // driving icon marked red.
                            String innerSteps = helper.getWayFromTo(lat, lng,
                                    Double.parseDouble(currentEvent.getLatitude()),
                                    Double.parseDouble(currentEvent.getLongitude()),
                                    helper.getLanguage(getBaseContext()),
                                    "driving");
                            webView.loadDataWithBaseURL(null, innerSteps + "<div style=\"width:100%;\"><b>" + TextUtils.htmlEncode(String.valueOf(header)) + "</b><br /><br /><br /></div>", mime, encoding, null);
							walking.setImageResource(R.drawable.walkin);
							driving.setImageResource(R.drawable.driving_red);
							if(language.equals("en")){
								wayTo.setText("Way to " + currentEvent.getEventName() + " (driving)");
							}else{
								wayTo.setText("Weg zu " + currentEvent.getEventName() + " (mit dem Auto)");
							}
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
				
				
				// Favorit...
				final ImageView addFavorite = (ImageView) findViewById(R.id.favorite);
				// The initial state comes from the favorites service, using the type "Event", this
				// id and the app user id. On an IOException, isFavorite stays false and the icon
				// is left unset.
				CityGuideHelper isFavoriteHelper = new CityGuideHelper();
				isFavorite = false;
				try {
					if (isFavoriteHelper.isFavorite("Event", id, helper.getAppUserId(getBaseContext()))) {
						isFavorite = true;
						addFavorite.setImageResource(R.drawable.removefavorite);
					} else {
						isFavorite = false;
						addFavorite.setImageResource(R.drawable.addfavorite);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				addFavorite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CityGuideHelper favoriteHelper = new CityGuideHelper();
						// isFavorite picks the action: remove when it is true, add when it is
						// false. Only a true result from the service flips the flag; a false
						// result only shows the "not removed" or "not added" dialog.
						if (isFavorite) {
							try {
								mGATracker.trackEvent("EventDetail", "RemoveFavorite", id, -1);
							} catch (Exception e) {
								// nothing
							}
							try {
								// The app user id is read again on each click, from the
								// BaseDataHelper that HeavyWorker put in the helper field.
								if (favoriteHelper.removeFavorite("Event", id, helper.getAppUserId(getBaseContext()))) {
									isFavorite = false;
									String titleAdded;
									String information;

									if(language.equals("en")){
										titleAdded = "Favorite removed";
										information = "Event was removed from your favorites";
									}else{
										titleAdded = "Favorit entfernt";
										information = "Event wurde von Ihren Favoriten entfernt";
									}
									AlertDialog.Builder alert = new AlertDialog.Builder(EventDetail.this);
	
									alert.setTitle(titleAdded);
									alert.setMessage(information);
	
									// The OK button has an empty handler; the dialog closes on its
									// own when the button is pressed.
									alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
									alert.show();
								} else {
									AlertDialog.Builder alert = new AlertDialog.Builder(EventDetail.this);
	
									String titleAdded;
									String information;

									if(language.equals("en")){
										titleAdded = "Favorite not removed";
										information = "Event was  not removed from your favorites";
									}else{
										titleAdded = "Favorit nicht entfernt";
										information = "Event konnte nicht von Ihren Favoriten entfernt werden";
									}
									alert.setTitle(titleAdded);
									alert.setMessage(information);
	
									alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
									alert.show();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The icon changes only when the service confirmed the removal.
							if (!isFavorite)
								addFavorite.setImageResource(R.drawable.addfavorite);
						} else {
							try {
								mGATracker.trackEvent("EventDetail", "AddFavorite", id, -1);
							} catch (Exception e) {
								// nothing
							}
							try {
								// A true result from addFavorite sets isFavorite, which changes
								// the icon after the dialog is shown.
								if (favoriteHelper.addFavorite("Event", id, helper.getAppUserId(getBaseContext()))) {
									isFavorite = true;
									String titleAdded;
									String information;
									
									if(language.equals("en")){
										titleAdded = "Favorite added";
										information = "Event was added to your favorites";
									}else{
										titleAdded = "Favorit hinzugefügt";
										information = "Event wurde Ihren Favoriten hinzugefügt";
									}
									AlertDialog.Builder alert = new AlertDialog.Builder(EventDetail.this);
	
									alert.setTitle(titleAdded);
									alert.setMessage(information);
	
									alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
									alert.show();
								} else {
									AlertDialog.Builder alert = new AlertDialog.Builder(EventDetail.this);
	
									String titleAdded;
									String information;

									if(language.equals("en")){
										titleAdded = "Favorite not added";
										information = "Event was  not added to your favorites";
									}else{
										titleAdded = "Favorit nicht hinzugeüft";
										information = "Event konnte nicht Ihren Favoriten hinzugefügt werden";
									}
									alert.setTitle(titleAdded);
									alert.setMessage(information);

									alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
									alert.show();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The icon becomes the remove icon only after a confirmed add. On
							// failure or an IOException it stays the add icon.
							if (isFavorite)
								addFavorite.setImageResource(R.drawable.removefavorite);
						}
					}
				});
			} else {
				System.out.println("Location IS NULL");
			}
			// The progress dialog is dismissed on both paths, so it also closes when the event
			// could not be loaded.
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Liefert die SOAP-Meta-Daten für den Detail-Request.
	 * 
	 * @return {@code PropertyInfo[]} - Arrays mit den Properties.
	 */
	public PropertyInfo[] getDetailProperties() {
		// One PropertyInfo object is filled and stored, then a new one is made for the second
		// slot, so index 0 holds the id and index 1 the language.
		PropertyInfo property = new PropertyInfo();
		PropertyInfo[] properties = new PropertyInfo[2];
		// id must hold a decimal integer, because Integer.parseInt throws a NumberFormatException
		// for anything else, including "".
		property.setValue(Integer.parseInt(id));
		property.setType(Integer.class);
		property.setName("id");
		properties[0] = property;
		property = new PropertyInfo();
		property.setName("language");
		// Sends the language read in onCreate, which the toolbar toggle can change only by
		// restarting the activity.
		property.setValue(language);
		property.setType(String.class);
		properties[1] = property;
		return properties;
	}
	
	
	/**
	 * Task zur Ermittlung der Koordinaten im Hintergrund.
	 * 
	 * @see android.os.AsyncTask
	 */
    private class LocationControl extends AsyncTask<Context, Void, Void> {
        /** Progress Dialog für die Initialisierungsphase */
        private final ProgressDialog dialog = new ProgressDialog(EventDetail.this);

        /**
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
        	// The title follows the current language, while the message and the Cancel button text
        	// are always English.
        	dialog.setMessage("Tap to cancel");
    		if(EventDetail.this.language.equals("en")){
    			dialog.setTitle("Searching GPS");
    		}else{
    			dialog.setTitle("Suche GPS");
    		}
            dialog.setCancelable(true);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only dismisses the dialog. The wait in doInBackground goes on, and
					// the event request still starts after it ends.
					if (which == DialogInterface.BUTTON_NEGATIVE)
					{
						dialog.dismiss();
					}
					
				}
            });

            dialog.show();
        }

        /**
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        protected Void doInBackground(Context... ctx) {
            Long t = Calendar.getInstance().getTimeInMillis();
            // The loop checks every 1000 ms and ends when hasLocation turns true or 40000 ms have
            // passed. A position that arrives after 2.3 s is seen at the check at about 3 s, and
            // the longest wait is about 41 s.
            while(!hasLocation && Calendar.getInstance().getTimeInMillis() - t < 40000) {
            	// Wait (Maximum: 40 seconds) for Location
            	try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            return null;
        }

        /**
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void unused) {
            // The user may already have closed the dialog with Cancel, so it is dismissed only if
            // it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
			// Without a position, lat and lng fall back to 0. The route then starts from 0/0, and
			// onPostExecute leaves out the current-position marker.
			if(currentLocation != null) {
		        lat = currentLocation.getLatitude();
		        lng = currentLocation.getLongitude();
			} else{
	            lat = 0;
	            lng = 0;
			}
            // Starts the event request only now, so HeavyWorker always sees the final lat/lng. The
            // passed application context is not the one the progress dialog attaches to.
            new HeavyWorker(getApplicationContext()).execute();
        }
    }

}
