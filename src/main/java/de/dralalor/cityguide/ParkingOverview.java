/*
 * Shows parking garages with their current free spaces, ordered by distance from a position passed
 * in the starting intent. onCreate fills the SOAP fields inherited from AsyncDataActivity, builds
 * the custom title bar and toolbar, whose handlers log analytics events and start other screens,
 * and then calls populateParkhaus. That method reads three text feeds over HTTP and takes
 * coordinates from the phlats and phlongs arrays at the index where a feed key matches phnames. It
 * keeps entries whose count is above zero, sorts them nearest first and binds them to the
 * dataTable2 list. The language field chooses German or English texts and icons throughout.
 */
package de.dralalor.cityguide;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import blim.app.activities.AsyncDataActivity;
import blim.app.datahelper.BaseDataHelper;
import blim.app.interfaces.IBaseActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.sydalix.cityguide.Classes.CategoryLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class ParkingOverview extends AsyncDataActivity implements IBaseActivity{

	TextView title; 
	Typeface font;
	/**
	 * Starts as an empty string, which stays in place if reading the stored language throws, so
	 * every comparison below then takes the German branch.
	 */
	String language="";
	/**
	 * Tracking calls are each wrapped in a catch-all, so an analytics failure never stops
	 * navigation.
	 */
	private GoogleAnalyticsTracker mGATracker;
	Location location = null;
	
  @Override
	public void onCreate(Bundle savedInstanceState) 
	{
      
	    BaseDataHelper helper = new BaseDataHelper();
		try {
			language = helper.getLanguage(getBaseContext());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// These fields are assigned before super.onCreate, so they already hold these values when
		// the superclass's onCreate runs.
		SOAP_ADDRESS = "http://soap.example/LocationServices.asmx";
		SOAP_ACTION = "http://guide.example/getCategoriesByParent";
		checkPremium = true;
		OPERATION_NAME = "getCategoriesByParent";
		WSDL_TARGET_NAMESPACE = "http://guide.example/"; 
		// getProperties copies the current language into a property, so this call must come after
		// the language is read.
		properties = getProperties();
		dataTableId = R.id.dataTable2;
		reflectionClass = CategoryLocation.class;
		 
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; requesting one
		// afterwards throws AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.parken);
	    // Installs the titlebar layout as the custom title, which is where the R.id.title view
	    // looked up next comes from.
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
	    
	    title = (TextView)findViewById(R.id.title);
	    title.setTypeface(font);
	    if (language.equalsIgnoreCase("en"))
	    {
	        title.setText("Parking");
	    }
	    else
	    {
	        title.setText("Parken");
	    }
	    
	    // Tapping the title behaves like the back arrow.
	    title.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	doBackAction(v);
	       	}
	   	});
	    
		// If getInstance throws, mGATracker stays null, and every later trackEvent call then
		// throws a NullPointerException that its own catch block swallows.
		try {
  			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/Parking");
		}
		catch (Exception ex) {}
			
		ImageView back = (ImageView) findViewById(R.id.backbutton);
		back.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	doBackAction(v);
	       	}
	   	});
		
		ImageView itemImage = (ImageView) findViewById(R.id.photo);
		// The photo view is optional in the layout, hence the null check.
		if (itemImage != null)
			itemImage.setImageResource(R.drawable.android_arrow);		

		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);
	    toolbarHome.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	    		try {
	    			mGATracker.trackEvent("Home", "Click", "", -1);
	    		}
	    		catch (Exception ex) {}
	        	
	    		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
				// activities above it are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ParkingOverview.this.startActivity(intent);
		  	}
	    });
	    
	    ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);
	    toolbarFavorite.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	    		try {
	      		mGATracker.trackEvent("Favorite", "Show", "", -1);
	    		}
	    		catch (Exception ex) {}

	      	Intent intent = new Intent(getApplicationContext(), FavoriteView.class);
	  			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			ParkingOverview.this.startActivity(intent);
	        }
		});
	    
	    ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
	    toolbarLanguage.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {

	        	// Acts as a toggle: an English setting switches to "de", and any other value
	        	// switches to "en".
	        	if (language.equalsIgnoreCase("en"))
	        	{
	        		try {
	        			mGATracker.trackEvent("Language", "Switch", "de", -1);
	        		}
	        		catch (Exception ex) {}

		        	try {
						helper.setLanguage(getBaseContext(), "de");
					} catch (IOException e) {
						e.printStackTrace();
					}
	        		
	        	}
	        	else
	        	{
	        		try {
	        			mGATracker.trackEvent("Language", "Switch", "en", -1);
	        		}
	        		catch (Exception ex) {}

		        	try {
						helper.setLanguage(getBaseContext(), "en");
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	          
	        	// Finishing and restarting with the same intent reruns onCreate with the new
	        	// language, and it keeps the lat and lng extras that populateParkhaus parses.
	        	ParkingOverview.this.finish();
	        	ParkingOverview.this.startActivity(ParkingOverview.this.getIntent());
	        }
	    });

	    ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);
	    toolbarGeo.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	        	
	    		try {
	    			mGATracker.trackEvent("Standort", "Click", "", -1);
	    		}
	    		catch (Exception ex) {}

	    		Intent intent = new Intent(getApplicationContext(), CurrentPlace.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ParkingOverview.this.startActivity(intent);
	        }
	    });

	    ImageView toolbarImpressum = (ImageView) findViewById(R.id.toolbarImpressum);
	    toolbarImpressum.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	    		try {
	    			mGATracker.trackEvent("Imprint", "Click", "", -1);
	    		}
	    		catch (Exception ex) {}

	        	Intent intent = new Intent(getApplicationContext(), Imprint.class);
	  			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  			ParkingOverview.this.startActivity(intent);
	        }
	    });
		
	    // The language button shows the icon of the language it switches to.
	    if (this.language.equalsIgnoreCase("en"))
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


		// The counts are read on the main thread, as the detail screens do with their requests.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	   // Runs last because it needs the list view from the layout set above.
	   populateParkhaus();

	}

	
	/**
	 * Builds the garage list in three passes, one per feed, all adding to array_list, then sorts
	 * by distance into array_list2. Each pass has its own try, so a failing feed only skips its
	 * own entries.
	 */
	public void populateParkhaus() {
		   
		Location dummylocation = new Location("dummyprovider");
	    
	   Intent intent = getIntent();
	   
	   // The activity must be started with "lat" and "lng" string extras. A missing extra throws
	   // NullPointerException and a non-numeric one throws NumberFormatException, both outside any
	   // try.
	   double mylat = Double.parseDouble(intent.getStringExtra("lat"));
	   double mylng = Double.parseDouble(intent.getStringExtra("lng"));
	   dummylocation.setLatitude(mylat);
	   dummylocation.setLongitude(mylng);
	   System.out.println("lat: " + String.valueOf(mylat) + " lng: " + String.valueOf(mylng));
	   
		ListView lv = (ListView)findViewById(R.id.dataTable2);
	    ArrayList<ParkhausItem> array_list = new ArrayList<ParkhausItem>();
	    ArrayList<ParkhausItem> array_list2 = new ArrayList<ParkhausItem>();
	    
	    String[] phkeys = getResources().getStringArray(R.array.phnames);
	    String[] phlats = getResources().getStringArray(R.array.phlats);
	    String[] phlongs = getResources().getStringArray(R.array.phlongs);

	    // After a header line, each line holds comma-separated fields: a quoted key, a quoted name
	    // and a free-space count.
	    String path = "http://www.parken-mannheim.de/spacecount.txt";
	    String[] spacecountFields;
	    
	    try {
    	    URL url = new URL(path);
			// Set back for each line, so a line whose key matches no entry in phnames gets
			// 100000.
			Float entfernung = 100000.0f;
			
        	HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        	// getResponseCode connects and waits for the server, on the calling thread.
        	int response = httpURLConnection.getResponseCode();

        	// For any other status code, the feed adds nothing and only the code is logged.
        	if (response == HttpURLConnection.HTTP_OK) {
	        	InputStream is = httpURLConnection.getInputStream();
	        	BufferedReader br = new BufferedReader(new InputStreamReader(is));

	        	String inputLine;
	        	// first line is trash (at least for parken-mannheim.de)
	        	inputLine = br.readLine();
				
	        	while ((inputLine=br.readLine())!=null) {
	        	      entfernung = 100000.0f;
	        	      spacecountFields = inputLine.split(",");
	        	      // strip the surrounding quotes
	        	      spacecountFields[0] = spacecountFields[0].substring(1,spacecountFields[0].length()-1);
	        	      spacecountFields[1] = spacecountFields[1].substring(1,spacecountFields[1].length()-1);
	        	      
	        	      // indexOf > 0 needs the text after the first character, and the matched name
	        	      // is replaced by a fixed spelling with the ß written as an escape.
	        	      if (spacecountFields[1].indexOf(" 5 Rei") >0 )
	        	    	  spacecountFields[1] = "D 5 Rei\u00df-Museum";
	        	      
	        	      if (spacecountFields[1].indexOf(" 7 Fre") >0 ) 
	        	    	  spacecountFields[1] = "Q 7 Fre\u00dfgasse";

	        	      // The loop has no break, so if phnames holds a key twice, the last index's
	        	      // coordinates decide the distance.
	        	      for (int i=0; i< phkeys.length; i++) {
	      	    		if (phkeys[i].equals(spacecountFields[0]) && dummylocation != null) {
	    	    			Location dummy = new Location("dummyprovider");
	    	    			dummy.setLatitude(Double.parseDouble(phlats[i]));
	    	    			dummy.setLongitude(Double.parseDouble(phlongs[i]));
	    	    			// distanceTo returns metres, so dividing by 1000 gives kilometres; for
	    	    			// example, 2350 m becomes 2.35.
	    	    			entfernung = (dummylocation.distanceTo(dummy)/1000);
	      	    			
	      	    		}	        	    	  
	        	      }
	        	      
	        	      // Only positive counts are listed. A non-numeric count throws
	        	      // NumberFormatException, which neither catch clause below handles.
	        	      if (Integer.parseInt(spacecountFields[2].trim())>0)
	        	      {
	        	    	  BaseDataHelper helper = new BaseDataHelper();

	        	          // The language is re-read for each kept line and overwrites the field.
	        	          // An IOException here jumps to the catch below and ends this feed.
	        	          language = helper.getLanguage(getBaseContext());

	        	          if (language.equals("en")) {
	        	        	  
	        	    	      // For example, a count of " 42" becomes "42 free".
	        	    	      spacecountFields[2] = spacecountFields[2].trim()+" free";
	        	          }
	        	          else
	        	          {
	        	        	  spacecountFields[2] = spacecountFields[2].trim()+" frei";
	        	          }
	        	    	  
		        	      ParkhausItem item = new ParkhausItem();
		        	      item.Eintrag(spacecountFields[1], spacecountFields[0], spacecountFields[2], entfernung);
		        	      array_list.add(item);	        	    	  
	        	      }
	        	}
        	} else {
        	    Log.e("SAMES", "INCORRECT RETURN CODE: " + response);
        	}
        	// Reached only when no exception was thrown inside the try.
        	httpURLConnection.disconnect();
    	} catch (MalformedURLException e) {
        	e.printStackTrace();
    		} catch (IOException e) {
     	e.printStackTrace();
    		} 
    
	    // Nationaltheater
	    String[] ntFields;
	    path = "http://www.parken-mannheim.de/nt_belegung";

	    try {
    	    URL url = new URL(path);
			// Set once before the loop; because every line uses the fixed key "NT", each line gets
			// the same distance.
			Float entfernung = 100000.0f;
			
			
        	HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        	int response = httpURLConnection.getResponseCode();

        	if (response == HttpURLConnection.HTTP_OK) {
	        	InputStream is = httpURLConnection.getInputStream();
	        	BufferedReader br = new BufferedReader(new InputStreamReader(is));

	        	String inputLine;
	        	// first line is trash (at least for parken-mannheim.de)
	        	inputLine = br.readLine();
				
	        	while ((inputLine=br.readLine())!=null) {
	        	      // Only the count in field 2 comes from the line. Fields 0 and 1 are
	        	      // overwritten, so each line after the header yields one entry under the same
	        	      // key.
	        	      ntFields = inputLine.split(",");
	        	      ntFields[0] = "NT";
	        	      ntFields[1] = "Nationaltheater";
	        
					
					for (int i=0; i< phkeys.length; i++) 
					{
						if (phkeys[i].equals(ntFields[0]) && dummylocation != null) 
						{
							Location dummy = new Location("dummyprovider");
							dummy.setLatitude(Double.parseDouble(phlats[i]));
							dummy.setLongitude(Double.parseDouble(phlongs[i]));
							entfernung = (dummylocation.distanceTo(dummy)/1000);
						}	        	    	  
					}
					
	        	      if (Integer.parseInt(ntFields[2].trim())>0)
	        	      {
	        	    	  BaseDataHelper helper = new BaseDataHelper();

	        	          language = helper.getLanguage(getBaseContext());

	        	          if (language.equals("en")) {
	        	        	  ntFields[2] = ntFields[2].trim()+" free";
	        	          }
	        	          else
	        	        	  ntFields[2] = ntFields[2].trim()+" frei";
	        	    	  
		        	      ParkhausItem item = new ParkhausItem();
		        	      item.Eintrag(ntFields[1], ntFields[0], ntFields[2], entfernung);
		        	      array_list.add(item);
	        	      }
	        	}
	     	} else {
	     	    Log.e("SAMES", "INCORRECT RETURN CODE: " + response);
	     	}
	     	httpURLConnection.disconnect();
 	   } 
	    catch (MalformedURLException e) {
        	e.printStackTrace();
    	} 
    	catch (IOException e) {
            	e.printStackTrace();
    	} 
	    
	    // Wasserturm
	    String[] wtFields;
	    path = "http://www.parken-mannheim.de/wt_belegung";

	    try {
    	    URL url = new URL(path);
			// As with the previous feed, the key "WT" is fixed, so one distance serves every line.
			Float entfernung = 100000.0f;
	
        	HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        	int response = httpURLConnection.getResponseCode();

        	if (response == HttpURLConnection.HTTP_OK) {
	        	InputStream is = httpURLConnection.getInputStream();
	        	BufferedReader br = new BufferedReader(new InputStreamReader(is));

	        	String inputLine;
	        	// first line is trash (at least for parken-mannheim.de)
	        	inputLine = br.readLine();
				
	        	while ((inputLine=br.readLine())!=null) {
	        	      // The array must still have at least three fields, or reading field 2 throws
	        	      // ArrayIndexOutOfBoundsException.
	        	      wtFields = inputLine.split(",");
	        	      wtFields[0] = "WT";
	        	      wtFields[1] = "Wasserturm";
					
					for (int i=0; i< phkeys.length; i++) 
					{
						if (phkeys[i].equals(wtFields[0]) && dummylocation != null) 
						{
							Location dummy = new Location("dummyprovider");
							dummy.setLatitude(Double.parseDouble(phlats[i]));
							dummy.setLongitude(Double.parseDouble(phlongs[i]));
							entfernung = (dummylocation.distanceTo(dummy)/1000);
						}	        	    	  
					}
					
	        	      if (Integer.parseInt(wtFields[2].trim())>0)
	        	      {
	        	    	  BaseDataHelper helper = new BaseDataHelper();

	        	          language = helper.getLanguage(getBaseContext());

	        	          if (language.equals("en")) {
	        	        	  wtFields[2] = wtFields[2].trim()+" free";
	        	          }
	        	          else
	        	        	  wtFields[2] = wtFields[2].trim()+" frei";
	        	    	  
		        	      ParkhausItem item = new ParkhausItem();
		        	      item.Eintrag(wtFields[1], wtFields[0], wtFields[2], entfernung);
		        	      array_list.add(item);
		        	      
	        	      }
	        	}
	     	} else {
	     	    Log.e("SAMES", "INCORRECT RETURN CODE: " + response);
	     	}
	     	httpURLConnection.disconnect();
 	   } 
	    catch (MalformedURLException e) {
        	e.printStackTrace();
    	} 
    	catch (IOException e) {
       	e.printStackTrace();
    	} 
	    
	    //Sortieren
	    int nearest = 0;
	    // Selection sort: each outer pass finds the smallest remaining distance, copies that item
	    // to array_list2 and removes it. For distances 3.1, 0.8 and 1.2, the passes take 0.8, then
	    // 1.2, then 3.1.
	    Float nearestEntfernung = 100000.0f;
	    
	    Integer sorted = 0;
	    // The size is captured before the loop because array_list shrinks by one each pass, while
	    // the number of passes must equal the original count.
	    Integer arraysize = array_list.size();
	    
	    for (sorted=0; sorted < arraysize; sorted++)
	    {
	    	nearest=0;
	    	nearestEntfernung = 100000.0f;
		    for (Integer y=0; y< array_list.size(); y++)
		    {
		    	// With <=, the last of several equal distances is picked. If every remaining
		    	// distance is above 100000, nearest stays 0 and the first remaining item is taken.
		    	if (array_list.get(y).getEntfernung()<=nearestEntfernung) {
		    		nearestEntfernung = array_list.get(y).getEntfernung();
		    		nearest = y;
		    	}
		    }
		    ParkhausItem nearestItem = new ParkhausItem();
		    // Copies the four fields in the order Eintrag expects: name, key, free-space text and
		    // distance.
		    nearestItem.Eintrag(array_list.get(nearest).phName, array_list.get(nearest).phDesc, array_list.get(nearest).freiePlaetze,array_list.get(nearest).phEntfernung);
		    array_list2.add(nearestItem);
		    // Removing the chosen item means the next pass searches only the remaining entries.
		    array_list.remove(array_list.get(nearest));
	    }
	    
	    

	    // The adapter gets the sorted list; array_list is empty by this point.
	    CustomArrayAdapter arrayAdapter = new CustomArrayAdapter(this, array_list2);
	    lv.setAdapter(arrayAdapter);
	}



	/**
	 * Shared by the back arrow and the title; it performs the superclass's back handling.
	 */
	public void doBackAction(View v) {
   		super.onBackPressed();
	}

	@Override
	public Object getObject() {

		// Whenever the superclass holds a CategoryLocation, the title shows its parent name in
		// place of the fixed title. The value returned is a fresh super.getObject() call, not this
		// cast reference.
		CategoryLocation current = (CategoryLocation) super.getObject();
		if (current != null)
		{
			title.setText(current.getParentName());
		}
		return super.getObject(); 
	}

	@Override
	public PropertyInfo[] getProperties() {

		// Builds the two request parameters: an integer "id" fixed at 2 and the "language" value
		// as it stands when this is called.
		PropertyInfo _properties[] = new PropertyInfo[2];

		PropertyInfo propertyId = new PropertyInfo();
		PropertyInfo propertyLanguage = new PropertyInfo();
		
		propertyId.setName("id");      
		propertyId.setValue(2);  
		propertyId.setType(Integer.class); 
		_properties[0] = propertyId;
		
		propertyLanguage.setName("language");      
		propertyLanguage.setValue(this.language);  
		propertyLanguage.setType(String.class); 
		_properties[1] = propertyLanguage;
		
		
		return _properties;

	}	
	

	
}
