/*
 * Shows one city-guide location: onCreate picks a layout from the SPECIAL extra, wires the
 * toolbar, asks LocationHelper for a device fix and starts LocationControl. LocationControl waits
 * up to 40 seconds for that fix, copies it into lat and lng (0.0 when none came) and only then
 * starts HeavyWorker. HeavyWorker fetches the location record by id and language from a SOAP
 * service through BaseDataHelper. Its loadLocation then fills the views, places map markers, loads
 * a walking route from lat/lng into a WebView and binds the call, web, route, detail and favorite
 * buttons. All steps share the activity's fields: currentLocation, helper, lat/lng and the
 * isCollapsed/isDetail flags.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import de.sydalix.cityguide.helper.CityGuideHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Extends FragmentActivity so the map, a SupportMapFragment, can be looked up through
 * getSupportFragmentManager in onCreate.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LocationDetail extends FragmentActivity {

	/**
	 * Taken from the tracker singleton in onCreate. Every call on it sits in a try block that
	 * swallows any exception, so a failed lookup that leaves it null never stops a click handler.
	 */
	private GoogleAnalyticsTracker mGATracker;

	/**
	 * Intent extras PRIMARY, TEXT and SPECIAL, plus the stored language. They stay "" when the
	 * intent has no extras; id must later parse as an integer and special is only ever compared
	 * with "true".
	 */
	String id = "";
	String header = "";
	String language = "";
	String special = "";
	/**
	 * Tells the route button which of its two layouts to apply; HeavyWorker.loadLocation sets its
	 * starting value.
	 */
	boolean isCollapsed;
	/**
	 * Starts true in onCreate; only the detail button of the special layout reads and flips it.
	 */
	boolean isDetail;
	boolean isFavorite;
	/**
	 * Device position written by LocationControl.onPostExecute, 0.0/0.0 when no fix arrived; used
	 * as the route start and for the current-position marker.
	 */
	public double lat;
	public double lng;
	LinearLayout infoView;
	Typeface font;
	LocationHelper locHelper;
	RelativeLayout routeSwitch;
	boolean hasVideo;
	String videoUrl;

	/**
	 * Written fully qualified because android.location.Location is also imported. Stays null until
	 * HeavyWorker's fetch succeeds; the parking button and loadLocation check for that.
	 */
	de.sydalix.cityguide.Classes.Location currentLocation = null;
	GoogleMap mMap;
	SupportMapFragment mapView;
	/**
	 * First used only to read the language; HeavyWorker.doInBackground replaces it with a
	 * service-configured instance that every later route, polyline and user-id call goes through.
	 */
	BaseDataHelper helper = null;

	/**
	 * Builds the screen in a fixed order: language, font, extras, layout, map, title bar, toolbar
	 * handlers, then the location lookup whose two tasks fill in the rest.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		this.helper = new BaseDataHelper();
        
        try {
        	this.language = helper.getLanguage(getBaseContext());
			
        } catch (IOException e1) {
			e1.printStackTrace();
        } 
		
		// This typeface is applied to the title and to every text view that loadLocation fills.
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");

		this.isDetail = true;
		// Android only accepts a window feature request before setContentView; the custom title
		// layout itself can only be set after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("PRIMARY");
			header = extras.getString("TEXT");
			special = extras.getString("SPECIAL");
		}

		// Each layout must contain the map fragment and the views looked up later; the special one
		// also has the image, infoSpecial and detailButton views.
		if (special.equals("true")) {
			setContentView(R.layout.detaillocationspecial);
		} else {
			setContentView(R.layout.detaillocation);
		}

		mapView = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// getMap can return null, for example when the map service is unavailable; only the map
		// type and the markers in loadLocation depend on it.
		mMap = mapView.getMap();
		if (mMap != null) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}

		try {
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/LocationDetail");
		} catch (Exception e) {

		}

		// Done after setContentView so the title layout's views can be found by findViewById
		// below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText(header);
		titleBar.setTypeface(font);
		// Tapping the title behaves like the back button.
		titleBar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doBackAction(v);
			}
		});
		ImageView toolBarHome = (ImageView) findViewById(R.id.toolbarHome);
		ImageView toolBarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
		ImageView toolBarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
		ImageView toolBarGeo = (ImageView) findViewById(R.id.toolbarGeo);
		ImageView toolBarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);

		// The language button shows the language a tap switches to, so English mode shows the
		// German icon; this check ignores case, unlike the equals("en") tests in loadLocation.
		if (language.equalsIgnoreCase("en")) {
			toolBarLanguage.setImageResource(R.drawable.icon_deutsch);
			toolBarFavorite.setImageResource(R.drawable.icon_favoriten_en);
			toolBarGeo.setImageResource(R.drawable.icon_standort_en);
			toolBarImpressum.setImageResource(R.drawable.icon_impressum_en);
		} else {
			toolBarLanguage.setImageResource(R.drawable.icon_english);
			toolBarFavorite.setImageResource(R.drawable.icon_favoriten);
			toolBarGeo.setImageResource(R.drawable.icon_standort);
			toolBarImpressum.setImageResource(R.drawable.icon_impressum);

		}

		ImageView backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doBackAction(v);
			}
		});
		toolBarHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					mGATracker.trackEvent("Home", "Click", "", -1);
				} catch (Exception e) {
				}
				Intent myIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity in the task and closes the
				// activities above it instead of stacking a new copy.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		toolBarFavorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					mGATracker.trackEvent("Favorite", "Show", "", -1);
				} catch (Exception e) {
				}
				Intent myIntent = new Intent(getApplicationContext(),
						FavoriteView.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
			}
		});

		toolBarLanguage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Stores the other language: "en" (any case) becomes "de", anything else becomes
				// "en".
				if (language.equalsIgnoreCase("en")) {
					try {
						mGATracker.trackEvent("Language", "Switch", "de", -1);
					} catch (Exception e) {
					}
					try {
						helper.setLanguage(getBaseContext(), "de");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						mGATracker.trackEvent("Language", "Switch", "en", -1);
					} catch (Exception e) {
					}
					try {
						helper.setLanguage(getBaseContext(), "en");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Restarts with the same intent, so the new instance reads the stored language in
				// onCreate and loads the same location extras again.
				LocationDetail.this.finish();
				LocationDetail.this.startActivity(LocationDetail.this.getIntent());
			}
		});

		toolBarGeo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					mGATracker.trackEvent("Standort", "Click", "", -1);
				} catch (Exception e) {
				}
				Intent myIntent = new Intent(getApplicationContext(),
						CurrentPlace.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

		ImageView parken = (ImageView) findViewById(R.id.parken);
		parken.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					mGATracker.trackEvent("Parkhaus", "Click", "", -1);
				} catch (Exception e) {
				}
				Intent myIntent = new Intent(getApplicationContext(),
						ParkingOverview.class);
				// Before HeavyWorker has loaded the location, a tap only records the event; the
				// coordinates are passed as the strings the location holds.
				if (currentLocation != null) {
					myIntent.putExtra("lat", currentLocation.getLatitude());
					myIntent.putExtra("lng", currentLocation.getLongitude());
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
				}
			}
		});

		toolBarImpressum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					mGATracker.trackEvent("Imprint", "Click", "", -1);
				} catch (Exception e) {
				}
				Intent myIntent = new Intent(getApplicationContext(),
						Imprint.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});
		 try {
			 this.language = helper.getLanguage(getBaseContext());
		        
        } catch (IOException e1) {
			e1.printStackTrace();
        } 
		// The special layout starts with the map hidden; the detail button can show it later.
		if (special.equals("true")) {
			mapView.getView().setVisibility(View.INVISIBLE);
		}

		// Relaxes every StrictMode thread check, so blocking helper calls made on the main thread,
		// such as the route requests in loadLocation and the walking and driving buttons, are not
		// rejected.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		locHelper = new LocationHelper();
		// Registers locationResult as the callback; it raises hasLocation, which LocationControl
		// polls.
		locHelper.getLocation(this.getBaseContext(), locationResult);
		locationControlTask = new LocationControl();
		// The activity passed here is not read by doInBackground.
		locationControlTask.execute(this);

	}

	/**
	 * Measures the view, sets a start height, makes it visible and returns a 100 ms animation.
	 * With expand true the height is 10 before and during the animation; with false it starts at
	 * 195, each frame sets it to 130, and the view becomes GONE on the last frame.
	 * applyTransformation does not scale by interpolatedTime, so the height jumps and does not
	 * grow gradually.
	 */
	public static Animation expand(final View view, final boolean expand) {
		try {
			// getDeclaredMethod only finds onMeasure when the view's own runtime class declares
			// it; otherwise the exception is printed and the height changes below still run. The
			// call passes an UNSPECIFIED first spec and a second spec capped at the parent's
			// measured width.
			Method m = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			m.invoke(
			    view, 
			    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
			    MeasureSpec.makeMeasureSpec(
			        ((View) view.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST
			    )
			);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	   if(expand)
	   {
		   view.getLayoutParams().height = 10;
	   }
	   else
	   {
		   view.getLayoutParams().height = 195;
	   }
	    
	    view.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	    	
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	int newHeight;
	        	if(expand)
	        	{
	        		newHeight = 10;
	        	}
	        	else
	        	{
	        		newHeight = 130;
	        	}
	            view.getLayoutParams().height = newHeight;
	            view.requestLayout();
	            // The final frame has interpolatedTime 1, so only the collapse (expand false)
	            // removes the view from layout.
	            if(interpolatedTime == 1 && !expand)
	              view.setVisibility(View.GONE);
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    a.setDuration(100);
	    return a;
	}

	/**
	 * Shared by the title text and the back arrow; it runs the normal back handling.
	 */
	public void doBackAction(View v) {
		super.onBackPressed();

	}

	/**
	 * Builds the two SOAP parameters in order: id as an Integer, then language as a String. id
	 * must be a decimal integer, e.g. "42" becomes 42; any other text makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here or in doInBackground.
	 */
	public PropertyInfo[] getDetailProperties() {
		PropertyInfo[] properties = new PropertyInfo[2];
		PropertyInfo pi = new PropertyInfo();
		pi.setValue(Integer.parseInt(id));
		pi.setType(Integer.class);
		pi.setName("id");
		properties[0] = pi;

		pi = new PropertyInfo();
		pi.setName("language");
		pi.setValue(language);
		pi.setType(String.class);
		properties[1] = pi;

		return properties;
	}

	/**
	 * Fetches the location record off the main thread, then loadLocation builds the whole detail
	 * screen on the main thread while a blocking progress dialog is shown.
	 */
	public class HeavyWorker extends AsyncTask<String, Context, Void> {

		private ProgressDialog progressDialog;

		public HeavyWorker(Context context) {

			// Built on the activity itself because a dialog needs an activity window; the
			// constructor's context argument is not read.
			progressDialog = new ProgressDialog(LocationDetail.this);
			// Not cancelable, so the user cannot leave it before onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Daten werden geladen...");
			progressDialog.setTitle("Einen Moment.");
			progressDialog.setIndeterminate(true);
		}

		@Override
		protected void onPreExecute() {

			// Skipped when the activity is already finishing, for example after a language
			// restart, since a dialog cannot be attached to a closing window.
			if (progressDialog != null && !LocationDetail.this.isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Overwrites the activity's helper field, so loadLocation and its click handlers later
			// use this configured instance, including the polyLineString read for the map route.
			helper = new BaseDataHelper();
			helper.OPERATION_NAME = "getLocationById";
			helper.SOAP_ACTION = "http://namespace.example/getLocationById";
			// The helper builds its single result as this class, which is why the cast below
			// holds.
			helper.reflectionClass = de.sydalix.cityguide.Classes.Location.class;
			helper.WSDL_TARGET_NAMESPACE = "http://namespace.example/";
			helper.SOAP_ADDRESS = "http://services.example/LocationServices.asmx";
			helper.properties = getDetailProperties();
			// Every listed failure is only printed; currentLocation then keeps its earlier value,
			// null on the first run, and loadLocation takes its null branch.
			try {
				currentLocation = (de.sydalix.cityguide.Classes.Location) helper
						.getSingleDataAndParse();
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
		protected void onPostExecute(final Void unused) {
			// Runs before the dismiss, so the dialog stays up while loadLocation also fetches the
			// route.
			loadLocation();

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Called only from onPostExecute on the main thread. It fills the views and binds all
		 * detail handlers; with a null currentLocation it only chooses infoView and prints a
		 * message.
		 */
		private void loadLocation() {
			// isCollapsed is set true here for the special layout, but the special block near the
			// end resets it to false.
			if (special.equals("true")) {
				infoView = (LinearLayout) findViewById(R.id.infoSpecial);
				isCollapsed = true;
			} else {
				infoView = (LinearLayout) findViewById(R.id.info);
			}

			if (currentLocation != null) {								

				TextView adresse = (TextView) findViewById(R.id.locationStreet);
				adresse.setText(currentLocation.getStrasse());
				adresse.setTypeface(font);

				if (special.equals("true")) {
					ImageView img = (ImageView) findViewById(R.id.locationImage);
					LinearLayout iholder = (LinearLayout) findViewById(R.id.imageHolder);
					// Loads the picture from its URL unless the URL contains "nopic_city"; in that
					// case the image holder is narrowed to 40 pixels.
					if (currentLocation.getBild().indexOf("nopic_city") == -1) {
						UrlImageViewHelper.setUrlDrawable(img,
								currentLocation.getBild());
					} else {
						iholder.getLayoutParams().width = 40;
					}
				}
				TextView beschreibung = (TextView) findViewById(R.id.description);
				// Exact, case-sensitive match: only "en" selects the _EN text, every other
				// language shows the default text.
				if (language.equals("en")) {
					beschreibung.setText(currentLocation
							.getBeschreibung_EN());
				} else {
					beschreibung.setText(currentLocation.getBeschreibung());
				}
				// Lets the description scroll inside its own box.
				beschreibung.setMovementMethod(new ScrollingMovementMethod());
				beschreibung.setTypeface(font);

				WebView descriptionWeb = (WebView) findViewById(R.id.webView);
				LinearLayout detailview = (LinearLayout) findViewById(R.id.detailview);
				// The first route is always the walking route from lat/lng, which may be 0.0/0.0,
				// to the location's parsed coordinates. If the route request throws IOException or
				// JSONException, the WebView stays empty.
				try {
					String mimeType = "text/html";
					String encoding = "utf-8";
					String routeString = helper.getWayFromTo(lat, lng,
							Double.parseDouble(currentLocation.getLatitude()),
							Double.parseDouble(currentLocation
									.getLongitude()), helper
									.getLanguage(getBaseContext()),"walking");
					// The title is HTML-escaped so characters such as < and & show as text below
					// the route HTML; the base URL is null.
					descriptionWeb.loadDataWithBaseURL(null, routeString
							+ "<div style=\"width:100%;\"><b>" + TextUtils.htmlEncode(header)
							+ "</b><br /><br /><br /></div>", mimeType,
							encoding, null);
				} catch (IOException e1) {

					e1.printStackTrace();
				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				if (special.equals("true")) {
					beschreibung.setVisibility(View.VISIBLE);
				}

				final TextView phone = (TextView) findViewById(R.id.locationPhone);
				phone.setText(currentLocation.getTelefon());
				phone.setTypeface(font);

				TextView copyright = (TextView) findViewById(R.id.imageCopyright);
				copyright.setTypeface(font);

				if (!currentLocation.getImageCopyright().equals("")) {
					copyright.setText("© "
							+ currentLocation.getImageCopyright());
				}

				ImageView phoneIcon = (ImageView) findViewById(R.id.call);
				// An empty phone number hides the call icon but keeps its space (INVISIBLE rather
				// than GONE).
				if (currentLocation.getTelefon().equals("")) {
					phoneIcon.setVisibility(View.INVISIBLE);
				} else {
					if (language.equalsIgnoreCase("en")) {
						phoneIcon.setImageResource(R.drawable.anrufen_en);
					} else {
						phoneIcon.setImageResource(R.drawable.anrufen);
					}
					phoneIcon.setVisibility(View.VISIBLE);
					phoneIcon.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								mGATracker.trackEvent("LocationDetail",
										"Call", id, -1);
							} catch (Exception e) {
							}
							// ACTION_CALL places the call directly, which needs the CALL_PHONE
							// permission. Spaces are stripped, e.g. "030 123 45" becomes
							// tel:03012345.
							Intent intent = new Intent(
									Intent.ACTION_CALL);
							String rawNumber = phone.getText()
									.toString().replace(" ", "");
							intent.setData(Uri.parse("tel:" + rawNumber));
							startActivity(intent);
						}
					});
				}
				TextView web = (TextView) findViewById(R.id.locationWeb);
				// A video link takes precedence: the label then says "To the video" or "Zum
				// Video", and videoUrl is the video; otherwise both the label and videoUrl are the
				// web address.
				if (!currentLocation.getVideo_Link().equals("")) {
					hasVideo = true;
					if (language.equals("en")) {
						web.setText("To the video");
					} else {
						web.setText("Zum Video");
					}
					videoUrl = currentLocation.getVideo_Link();
				} else {
					hasVideo = false;
					web.setText(currentLocation
							.getWeb());
					videoUrl = currentLocation
							.getWeb();
				}
				if (videoUrl.indexOf("http://") == -1 && videoUrl.indexOf("https://") == -1) {
					videoUrl = "http://" + videoUrl;
				}
				web.setTypeface(font);
				web.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							mGATracker.trackEvent("LocationDetail",
									"Url", videoUrl, -1);
						} catch (Exception e) {
						}
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(videoUrl));
						startActivity(browserIntent);
					}
				});

				LinearLayout buttonView = (LinearLayout) findViewById(R.id.buttonview);

				// Markers, camera and route line only when onCreate got a map.
				if (mMap != null) {
					// The service gives coordinates as strings; they are parsed here for the
					// target marker.
					double mLat = Double.parseDouble(currentLocation
							.getLatitude());
					double mLng = Double.parseDouble(currentLocation
							.getLongitude());
					LatLng coordinateLocation = new LatLng(mLat, mLng);
					final Marker locationMarker = mMap.addMarker(new MarkerOptions()
							.position(coordinateLocation)
							.title(currentLocation.getLocationName())
							.snippet(currentLocation.getLocationName())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ziel)));
					List<Marker> markers = new ArrayList<Marker>();
					LatLng currentLoc = new LatLng(lat, lng);
					// Only a positive latitude gets a current-position marker, so the 0.0 left by
					// a missing fix adds none.
					if (currentLoc.latitude > 0) {
						final Marker currentMarker = mMap
								.addMarker(new MarkerOptions()
										.position(currentLoc)
										.title("Aktueller Standort")
										.snippet("Aktueller Standort")
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.standort)));
						markers.add(currentMarker);
					}
					markers.add(locationMarker);
					// Centers on the device at zoom 16 first; the bounds move below replaces this
					// view right away.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							currentLoc, 16.0f));

					// The sentinels let the first marker set both ends. E.g. markers at (50.1,
					// 8.6) and (50.0, 8.7) give a south-west corner of (50.0, 8.6) and a
					// north-east corner of (50.1, 8.7).
					Double latMin = Double.MAX_VALUE;
					Double lngMin = Double.MAX_VALUE;
					Double latMax = -Double.MAX_VALUE;
					Double lngMax = -Double.MAX_VALUE;
					for (int i = 0; i < markers.size(); i++) {
						latMin = Math.min(markers.get(i).getPosition().latitude,
								latMin);
						lngMin = Math
								.min(markers.get(i).getPosition().longitude,
										lngMin);
						latMax = Math.max(markers.get(i).getPosition().latitude,
								latMax);
						lngMax = Math
								.max(markers.get(i).getPosition().longitude,
										lngMax);

					}

					// The target marker is always added, so this holds and the camera fits every
					// marker with 50 pixels of padding.
					if (markers.size() > 0) {
						LatLng min = new LatLng(latMin, lngMin);
						LatLng max = new LatLng(latMax, lngMax);

						LatLngBounds bounds = new LatLngBounds(min, max);

						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
								50));

					}

					// Draws the route line from the polyline string held by the helper instance
					// set up in doInBackground.
					helper.addRouteOnMap(mMap, helper.polyLineString);
				}

				final ImageView route = (ImageView) findViewById(R.id.route);
				routeSwitch = (RelativeLayout) findViewById(R.id.routeSwitch);
				descriptionWeb.setBackgroundColor(Color.parseColor("#F4F4F4"));
				route.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// isCollapsed picks the branch. Heights are pixels taken from the current
						// layout: a click that collapses adds 165 to detailview, e.g. 400 becomes
						// 565, and the next click takes the 165 back. infoView is set to 10 or 195.
						if (isCollapsed) {	
							
							// On a collapsed click, the special layout shows the route HTML with
							// its mode switch, while the normal layout goes back to the map.
							if (special.equals("true")) {
								mapView.getView()
									.setVisibility(View.INVISIBLE);
								beschreibung
										.setVisibility(View.INVISIBLE);
								descriptionWeb.setVisibility(View.VISIBLE);
								routeSwitch.setVisibility(View.VISIBLE);	
								try {
									mGATracker.trackEvent("LocationViewSwitch",
											"Switch", "route", -1);
								} catch (Exception e) {
								}
							} else {
								mapView.getView()
										.setVisibility(View.VISIBLE);
								beschreibung
										.setVisibility(View.INVISIBLE);
								descriptionWeb.setVisibility(View.INVISIBLE);
								routeSwitch
										.setVisibility(View.INVISIBLE);
								try {
									mGATracker.trackEvent("LocationViewSwitch",
											"Switch", "map", -1);
								} catch (Exception e) {
								}
							}
							route.setImageResource(R.drawable.route);				
							isCollapsed = false;
							if(special.equals("true"))
							{					
								detailview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,detailview.getHeight()-165));
								infoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,10));
							}
							else
							{
								detailview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,detailview.getHeight()-165));
								infoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,195));
							}
						} else {
							// On an expanded click, the normal layout shows the route HTML, the
							// mode switch and the map icon; the special layout shows the route
							// HTML without the switch.
							if(!special.equals("true"))
							{
								mapView.getView()
										.setVisibility(View.INVISIBLE);
								beschreibung
										.setVisibility(View.INVISIBLE);
								descriptionWeb.setVisibility(View.VISIBLE);
								if (!special.equals("true")) {
									if (language.equals("en")) {
										route.setImageResource(R.drawable.karte_en);
									} else {
										route.setImageResource(R.drawable.karte);
									}
								}
								
								try {
									mGATracker.trackEvent("LocationViewSwitch",
											"Switch", "route", -1);
								} catch (Exception e) {
								}
								routeSwitch
										.setVisibility(View.VISIBLE);
							}
							else
							{
								mapView.getView()
								.setVisibility(View.INVISIBLE);
								beschreibung
										.setVisibility(View.INVISIBLE);
								descriptionWeb.setVisibility(View.VISIBLE);							
								routeSwitch
										.setVisibility(View.INVISIBLE);
							}
							infoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,10));
							detailview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,detailview.getHeight()+165));
							isCollapsed = true;
						}					
					}
				});

				// The label starts on walking because the first route loaded above is the walking
				// one.
				TextView wayToText = (TextView) findViewById(R.id.wayToText);
				
				if (language.equals("en")) {
					wayToText.setText("Way to "+currentLocation.getLocationName()+" (walking)");
				} else {
					wayToText.setText("Weg zu "+currentLocation.getLocationName()+" (zu Fuß)");
				}			
				wayToText.setTypeface(font);
				wayToText.setTextColor(Color.parseColor("#000000"));
				
				final ImageView walking = (ImageView)findViewById(R.id.walking);				
				final ImageView driving = (ImageView)findViewById(R.id.driving);	
				
				// Reloads the route for walking mode, marks walking as selected with the _red icon
				// and resets the label. The whole fetch runs on the main thread inside this click.
				walking.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {	
						
						try {
							mGATracker.trackEvent("LocationViewSwitch",
									"Switch", "route_walking", -1);
						} catch (Exception e) {
						}
						
						try {
							// Reuses the HeavyWorker's progressDialog field, replacing the dialog
							// created in the constructor.
							progressDialog = new ProgressDialog(LocationDetail.this);
							progressDialog.setCancelable(false);
							progressDialog.setMessage("Daten werden geladen...");
							progressDialog.setTitle("Einen Moment.");
							progressDialog.setIndeterminate(true);							
							progressDialog.show();							
							
							String mimeType = "text/html";
							String encoding = "utf-8";
							String routeString = helper.getWayFromTo(lat, lng,
									Double.parseDouble(currentLocation.getLatitude()),
									Double.parseDouble(currentLocation
											.getLongitude()), helper
											.getLanguage(getBaseContext()),"walking");
							descriptionWeb.loadDataWithBaseURL(null, routeString
									+ "<div style=\"width:100%;\"><b>" + TextUtils.htmlEncode(header)
									+ "</b><br /><br /><br /></div>", mimeType,
									encoding, null);
							walking.setImageResource(R.drawable.walkin_red);
							driving.setImageResource(R.drawable.driving);
							if (language.equals("en")) {
								wayToText.setText("Way to "+currentLocation.getLocationName()+" (walking)");
							} else {
								wayToText.setText("Weg zu "+currentLocation.getLocationName()+" (zu Fuß)");
							}			
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Closed also when the route could not be fetched.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
						
							
					}
				});
				// Same as the walking handler, but it requests "driving", marks the driving icon
				// as selected and says driving in the label.
				driving.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						
						try {
							mGATracker.trackEvent("LocationViewSwitch",
									"Switch", "route_driving", -1);
						} catch (Exception e) {
						}
						
						try {
							String mimeType = "text/html";
							String encoding = "utf-8";
							progressDialog = new ProgressDialog(LocationDetail.this);
							progressDialog.setCancelable(false);
							progressDialog.setMessage("Daten werden geladen...");
							progressDialog.setTitle("Einen Moment.");
							progressDialog.setIndeterminate(true);							
							progressDialog.show();
							String routeString = helper.getWayFromTo(lat, lng,
									Double.parseDouble(currentLocation.getLatitude()),
									Double.parseDouble(currentLocation
											.getLongitude()), helper
											.getLanguage(getBaseContext()),"driving");
							descriptionWeb.loadDataWithBaseURL(null, routeString
									+ "<div style=\"width:100%;\"><b>" + TextUtils.htmlEncode(header)
									+ "</b><br /><br /><br /></div>", mimeType,
									encoding, null);
							walking.setImageResource(R.drawable.walkin);
							driving.setImageResource(R.drawable.driving_red);
							if (language.equals("en")) {
								wayToText.setText("Way to "+currentLocation.getLocationName()+" (driving)");
							} else {
								wayToText.setText("Weg zu "+currentLocation.getLocationName()+" (mit dem Auto)");
							}			
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Closed also when the route could not be fetched.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}	
						
										
					}
				});	
				if (special.equals("true")) {
					// The special layout starts expanded, overriding the true set at the top of
					// loadLocation. The detail button leaves it expanded too.
					isCollapsed = false;
					// The detail button starts with the map icon because the special layout opens
					// with the map hidden.
					final ImageView detail = (ImageView) findViewById(R.id.detailButton);
					if (language.equals("en")) {
						detail.setImageResource(R.drawable.karte_en);
					} else {
						detail.setImageResource(R.drawable.karte);
					}
					
					detail.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								mGATracker.trackEvent("LocationViewSwitch",
										"Switch", "detail", -1);
							} catch (Exception e) {
							}
							// While isDetail is true, a click shows map, description and route
							// together and switches the icon to detail; the next click returns to
							// description only, with the map icon.
							if (isDetail) {
								if (language.equals("en")) {
									detail.setImageResource(R.drawable.detail_en);
								} else {
									detail.setImageResource(R.drawable.detail);
								}
								mapView.getView()
										.setVisibility(View.VISIBLE);
								beschreibung.setVisibility(View.VISIBLE);
								descriptionWeb.setVisibility(View.VISIBLE);
								routeSwitch.setVisibility(View.INVISIBLE);
								isDetail = false;
							} else {
								isDetail = true;
								if (language.equals("en")) {
									detail.setImageResource(R.drawable.karte_en);
								} else {
									detail.setImageResource(R.drawable.karte);
								}
								mapView.getView()
										.setVisibility(View.INVISIBLE);
								beschreibung.setVisibility(View.VISIBLE);
								descriptionWeb.setVisibility(View.INVISIBLE);
								routeSwitch.setVisibility(View.INVISIBLE);
							}
							infoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,195));							
							if(isCollapsed)
							{
								// detailview shrinks by 130 only when the route button left it
								// collapsed; infoView is always reset to 195.
								detailview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,detailview.getHeight()-130));
							}
							isCollapsed = false;
						}
					});

				}

				// Tapping the number also calls, without tracking, using the text of the tapped
				// view.
				phone.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL);
						String rawNumber = ((TextView) v).getText()
								.toString().replace(" ", "");
						intent.setData(Uri.parse("tel:" + rawNumber));
						startActivity(intent);
					}
				});

				final ImageView img = (ImageView) findViewById(R.id.favorite);
				// This local CityGuideHelper hides the helper field, so the user id is read
				// through LocationDetail.this.helper.
				CityGuideHelper helper = new CityGuideHelper();

				// If the lookup throws IOException, isFavorite stays false and the icon keeps its
				// layout default.
				isFavorite = false;
				try {
					if (helper.isFavorite("Location", id,
									LocationDetail.this.helper
											.getAppUserId(getBaseContext()))) {
						isFavorite = true;
						img.setImageResource(R.drawable.removefavorite);
					} else {
						isFavorite = false;
						img.setImageResource(R.drawable.addfavorite);
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
				img.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CityGuideHelper helper = new CityGuideHelper();
						// isFavorite and the icon change only when the service reports that the add
						// or remove succeeded.
						if (isFavorite) {
							try {
								try {
									mGATracker.trackEvent("LocationDetail",
											"RemoveFavorite", id, -1);
								} catch (Exception e) {
								}
								// Asks the service to remove the location for this app user; only
								// a true result clears isFavorite.
								if (helper.removeFavorite(
										"Location", id, LocationDetail.this.helper.getAppUserId(getBaseContext()))) {
									isFavorite = false;
									String headline = "";
									String information = "";
									if (language.equals("en")) {
										headline = "Favorite removed";
										information = "Location was removed from your favorites";
									} else {
										headline = "Favorit entfernt";
										information = "Location wurde von Ihren Favoriten entfernt";
									}
									// The Ok button has no action; AlertDialog closes itself on
									// any button tap.
									AlertDialog.Builder alert = new AlertDialog.Builder(
											LocationDetail.this);
									alert.setTitle(headline);
									alert.setMessage(information);
									alert.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											});
									// show alert
									alert.show();
								} else {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											LocationDetail.this);
									String headline = "";
									String information = "";
									if (language.equals("en")) {
										headline = "Favorite not removed";
										information = "Location was  not removed from your favorites";
									} else {
										headline = "Favorit nicht entfernt";
										information = "Location konnte nicht von Ihren Favoriten entfernt werden";
									}
									alert.setTitle(headline);
									alert.setMessage(information);
									alert.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											});
									// show alert
									alert.show();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Runs after the try, so an IOException leaves both the flag and the
							// icon unchanged.
							if (!isFavorite)
								img.setImageResource(R.drawable.addfavorite);
						} else {
							try {
								try {
									mGATracker.trackEvent("LocationDetail",
											"AddFavorite", id, -1);
								} catch (Exception e) {
								}
								// Asks the service to add the location for this app user; only a
								// true result sets isFavorite.
								if (helper.addFavorite(
										"Location", id, LocationDetail.this.helper.getAppUserId(getBaseContext()))) {
									isFavorite = true;
									String headline = "";
									String information = "";
									if (language.equals("en")) {
										headline = "Favorite added";
										information = "Location was added to your favorites";
									} else {
										headline = "Favorit hinzugefügt";
										information = "Location wurde Ihren Favoriten hinzugefügt";
									}
									AlertDialog.Builder alert = new AlertDialog.Builder(
											LocationDetail.this);
									alert.setTitle(headline);
									alert.setMessage(information);
									alert.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											});
									// show alert
									alert.show();
								} else {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											LocationDetail.this);
									String headline = "";
									String information = "";
									if (language.equals("en")) {
										headline = "Favorite not added";
										information = "Location was  not added to your favorites";
									} else {
										headline = "Favorite nicht hinzugeüft";
										information = "Location konnte nicht  den Favoriten hinzugefügt werden";
									}								
									alert.setTitle(headline);
									alert.setMessage(information);
									alert.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											});
									// show alert
									alert.show();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// After a failed or throwing add, isFavorite stays false and the add
							// icon remains.
							if (isFavorite)
								img.setImageResource(R.drawable.removefavorite);
						}

					}
				});

			} else {
				// The fetch failed, so the screen keeps its layout defaults and no detail handlers
				// are bound.
				System.out.println("Location IS NULL");
			}
		}
	}
	
	private LocationControl locationControlTask;
	
	/**
	 * Written by the location callback and read in LocationControl.onPostExecute to set lat and
	 * lng.
	 */
	protected Location currentGPSLocation;
	
	/**
	 * Copies the fix before raising hasLocation. Because the flag is volatile, any thread that
	 * sees it true also sees the copy.
	 */
	public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			currentGPSLocation = new Location(location);
			hasLocation = true;
		}
	};
	
	/**
	 * Volatile because the callback writes it and LocationControl's background thread polls it.
	 */
	private volatile boolean hasLocation = false;
	
	/**
	 * Shows a GPS dialog, waits in the background for a fix or a timeout, then sets lat/lng and
	 * starts HeavyWorker. This sequence ensures the route and markers use the final position.
	 */
	private class LocationControl extends
			AsyncTask<Context, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(
				LocationDetail.this);

		protected void onPreExecute() {
			dialog.setMessage("Tap to cancel");
			if (language.equals("en")) {
				dialog.setTitle("Searching GPS");
			} else {
				dialog.setTitle("Suche GPS");
			}
			// Cancel only closes the dialog. The polling goes on, and HeavyWorker still starts
			// after a fix or the timeout.
			dialog.setCancelable(true);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();									
							}
						}
					});
			dialog.show();
		}

		@Override
		protected Void doInBackground(
				Context... params) {
			Long start = Calendar.getInstance().getTimeInMillis();
			Long now = Calendar.getInstance().getTimeInMillis();			
			// wait up to 40 seconds for a GPS fix
			while(!hasLocation && now-start < 20000 * 2) {
				try {
					// Checks once per second, so the wait ends at most about one second after the
					// fix arrives; an interrupt is printed and the loop continues.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				now = Calendar.getInstance().getTimeInMillis();
			}
			return null;
		}

		protected void onPostExecute(final Void unused) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// With no fix, lat/lng become 0.0, which the route request then uses as its start and
			// which suppresses the current-position marker.
			if (currentGPSLocation != null) {
				lat = currentGPSLocation.getLatitude();
				lng = currentGPSLocation.getLongitude();
			} else {
				lat = 0.0;
				lng = 0.0;
			}				
			if (getApplicationContext() != null) {
				// The application context passed here is not read; HeavyWorker's dialog is built
				// on the activity.
				new HeavyWorker(getApplicationContext())
						.execute();
			}
		}
	}
}
