/*
 * Builds the start screen: a custom title bar, six category image buttons and a bottom toolbar
 * with four icons. The title, the category buttons and three toolbar icons open other activities,
 * and all but the title log an analytics event first. onCreate reads the stored language into the
 * language field, which the touch listeners use to swap each button between its normal and
 * highlighted drawable, and reads it again into a local that picks the first drawables. The
 * language icon stores the other language through the same BaseDataHelper and restarts this
 * activity, so onCreate runs again with the new setting. Last, a HeavyWorker shows a modal loading
 * dialog until its background step returns.
 */
package de.dralalor.cityguide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.datahelper.BaseDataHelper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;

/**
 * Main Activity: draw 6 Buttons in the middle and create the menu for languages, imprint, geolocations and favorits
 *
 */
public class MainActivity extends Activity {

	/**
	 * The six category buttons are fields so the anonymous touch listeners can change their images
	 * after onCreate returns.
	 */
	ImageButton shopping;
    ImageButton places;
    ImageButton events;
    ImageButton culture;
    ImageButton gastro;
    ImageButton cinema;
    /**
     * Language code read from BaseDataHelper; "en" selects English drawables, and any other value
     * selects the German ones, including this empty default, which stays when the read throws
     * IOException.
     */
    String language = "";
    /**
     * Stays null if getInstance throws; every later trackEvent call has its own catch, so a
     * missing tracker never stops navigation.
     */
    private GoogleAnalyticsTracker mGATracker;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The custom title must be requested before setContentView, which Android enforces
	        // with an exception; the title layout can only be installed after the content view is
	        // set.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.activity_main);

	        
  
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.maintitlebar);

	        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/KvMd____.ttf");
	        TextView txt = (TextView) findViewById(R.id.title);
	        txt.setText("CITY GUIDE MANNHEIM");
	        
	        try {
        		    // starttracker
	        		mGATracker  = GoogleAnalyticsTracker.getInstance();
	        		// The session and the entry page view start in onCreate, so each restart after
	        		// a language switch logs the entry point again.
	        		mGATracker.startNewSession("UA-XXXXXXXX-X", this);
        	
	        		mGATracker.trackPageView("/app_entry_point"); } 
	        catch (Exception ex) { 
	        } 
	        
	        txt.setTypeface(custom_font);	        	    
	        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and only adds the
	        // underline to the clickable title.
	        txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	         
	        // if the title is pressed, open the imprint
            txt.setOnClickListener(new OnClickListener() {
    		    @Override
    		    public void onClick(View view) {
    		    	logoButtonClicked(view);
    		    }
    		    
    		    
    		    private void logoButtonClicked(View v) {
		    	    Intent intent = new Intent(MainActivity.this, Imprint.class);
		        	startActivity(intent);
		    	}
            });
 
            // Get the language
            BaseDataHelper h = new BaseDataHelper();
            // If this throws, language keeps its empty default and all touch highlights use the
            // German drawables.
            try { language = h.getLanguage(getBaseContext()); } 
            catch (IOException e2) { e2.printStackTrace(); }
     	     	    
            //if shopping button is pressed
            shopping = (ImageButton) findViewById(R.id.navShoppping);
            // Each category click listener follows the same order: log an event, then start that
            // category's activity from this activity's context.
            shopping.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    logoButtonClicked(view);
			    }
			    
			    
			    private void logoButtonClicked(View v) {
			    	// google trackpoint
	        		try {
	        			// Arguments are the library's category, action, label and value; the label
	        			// names the button pressed.
	        			mGATracker.trackEvent("LocationCategories","Show","Shopping",-1);
	        		} catch (Exception ex) { }
	        	 
					Intent intent = new Intent(MainActivity.this, ShoppingView.class);
			    	startActivity(intent);				    	
			    }
			    
	
		    });
            
            //touched 
            shopping.setOnTouchListener(new OnTouchListener() {
 			    @Override
 			    public boolean onTouch(View v, MotionEvent event) {
 			    	// ACTION_DOWN shows the highlighted drawable and ACTION_UP or ACTION_CANCEL
 			    	// puts back the normal one for the current language.
 			    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
 			    		if (language.equals("en")) shopping.setImageResource(R.drawable.high_shopping);
 			    		else                       shopping.setImageResource(R.drawable.high_shopping);
 			    	}
 			    	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
 			        	// Release always restores the single shopping drawable, the same one
 			        	// chosen for both languages at the end of onCreate.
 			        	shopping.setImageResource(R.drawable.shopping);
 			    	}
 			    	// Returning false leaves the event unconsumed, so the button still handles it
 			    	// and the click listener fires on release; returning true here would block the
 			    	// click.
 			    	return false;
 			    }
 		    });            

            gastro = (ImageButton) findViewById(R.id.navGastro);
            gastro.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    logoButtonClicked(view);
			    }
			    
			    
			    private void logoButtonClicked(View v) {
	        		// google trackpoint
	        		try {
	        			mGATracker.trackEvent("LocationCategories","Show","Gastro",-1);
	        		} catch (Exception ex) { }
	        		
			    	Intent intent = new Intent(MainActivity.this, GastroView.class);
			    	startActivity(intent);					    	
			    }
			    
	
		    });
            
            //touched 
            gastro.setOnTouchListener(new OnTouchListener() {
 			    @Override
 			    public boolean onTouch(View v, MotionEvent event) {
 			    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
 			    		// Example: with language "en", a press shows high_gastro_en and release or
 			    		// cancel restores gastro_en; with "" or "de" the pair is high_gastro and
 			    		// gastro.
 			    		if (language.equals("en")) gastro.setImageResource(R.drawable.high_gastro_en);
 			    		else                       gastro.setImageResource(R.drawable.high_gastro);
 			    	}
 			    	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
 			        	if (language.equals("en")) gastro.setImageResource(R.drawable.gastro_en);
 			    		else                       gastro.setImageResource(R.drawable.gastro); 
 			    	}
 			    	return false;
 			    }
 		    });                
          
            culture = (ImageButton) findViewById(R.id.navKultur);
            culture.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    logoButtonClicked(view);
			    }
			    
			    
			    private void logoButtonClicked(View v) {
	        		
			    	try {
	        			// Culture and places log under "LocationList", while shopping and gastro
	        			// use "LocationCategories".
	        			mGATracker.trackEvent("LocationList","Show","Kultur",-1);
	        		} catch (Exception ex) { }
			    	
			    	Intent intent = new Intent(MainActivity.this, CultureView.class);
			    	startActivity(intent);					    	
			    }
			    
	
		    });
            
            //touched 
            culture.setOnTouchListener(new OnTouchListener() {
 			    @Override
 			    public boolean onTouch(View v, MotionEvent event) {
 			    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
 			    		if (language.equals("en")) culture.setImageResource(R.drawable.high_kultur_en);
 			    		else                       culture.setImageResource(R.drawable.high_kultur);
 			    	}
 			    	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
 			    		if (language.equals("en")) culture.setImageResource(R.drawable.kultur_en);
 			    		else                       culture.setImageResource(R.drawable.kultur); 			    		 			    		
 			    	}
 			    	return false;
 			    }
 		    });
            
            places = (ImageButton) findViewById(R.id.navPlace);
            places.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    logoButtonClicked(view);
			    }
			    
			    
			    private void logoButtonClicked(View v) {
	        		
			    	// google trackpoint
	        		try {
	        			mGATracker.trackEvent("LocationList","Show","Sights",-1);
	        		} catch (Exception ex) { }
	        		
			    	Intent intent = new Intent(MainActivity.this, PlacesView.class);
			    	startActivity(intent);					    	
			    }
			    
	
		    });
            
            //touched 
            places.setOnTouchListener(new OnTouchListener() {
 			    @Override
 			    public boolean onTouch(View v, MotionEvent event) {
 			    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
 			    		if (language.equals("en")) places.setImageResource(R.drawable.high_place_en);
 			    		else                       places.setImageResource(R.drawable.high_place);
 			    	}
 			    	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
 			    		if (language.equals("en")) places.setImageResource(R.drawable.place_en);
 			    		else                       places.setImageResource(R.drawable.place);
 			    	}
 			    	return false;
 			    }
 		    });             
           
            events = (ImageButton) findViewById(R.id.navEvent);
            events.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    logoButtonClicked(view);
			    }
			    
		    	
			    private void logoButtonClicked(View v) {
				    
	        		// google trackpoint
	        		try {
	        			// Events log under "EventCategorie", cinema under "EventList".
	        			mGATracker.trackEvent("EventCategorie","Show","Events",-1);
	        		} catch (Exception ex) { }
	        		
	        		Intent intent = new Intent(MainActivity.this, EventView.class);
			    	startActivity(intent);					    	
			    }
			    
	
		    });
            
            //touched 
            events.setOnTouchListener(new OnTouchListener() {
 			    @Override
 			    public boolean onTouch(View v, MotionEvent event) {
 			    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
 			    		// As with shopping, events uses one drawable pair for both languages.
 			    		if (language.equals("en")) events.setImageResource(R.drawable.high_event);
 			    		else                       events.setImageResource(R.drawable.high_event);
 			    	}
 			    	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
 			    		if (language.equals("en")) events.setImageResource(R.drawable.event);
 			    		else                       events.setImageResource(R.drawable.event);
 			    	}
 			    	return false;
 			    }
 		    }); 
          
            cinema = (ImageButton) findViewById(R.id.navKino);
            cinema.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    logoButtonClicked(view);
			    }
			    
			    
			    private void logoButtonClicked(View v) {
	        		
			    	// google trackpoint
	        		try {
	        			mGATracker.trackEvent("EventList","Show","Cinema",-1);
	        		} catch (Exception ex) { }
	        		
			    	Intent intent = new Intent(MainActivity.this, CinemaView.class);
			    	startActivity(intent);					    	
			    }
			    
	
		    });
            
            //touched Kino
            cinema.setOnTouchListener(new OnTouchListener() {
 			    @Override
 			    public boolean onTouch(View v, MotionEvent event) {
 			    	if (event.getAction() == MotionEvent.ACTION_DOWN) { 
 			    		if (language.equals("en")) cinema.setImageResource(R.drawable.high_kino_en);
 			    		else                       cinema.setImageResource(R.drawable.high_kino);
 			    	}
 			    	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
 				    	if (language.equals("en")) cinema.setImageResource(R.drawable.kino_en);
 				    	else                       cinema.setImageResource(R.drawable.kino);	            		
 			    	}
 			    	return false;
 			    }
 		    });                        
           
            // Load the Icons for the Bottom Image View 
            ImageView favorite = (ImageView) findViewById(R.id.toolbarFavorite);
            ImageView geo = (ImageView) findViewById(R.id.toolbarGeo);
            ImageView imp = (ImageView) findViewById(R.id.toolbarImpressum);
            
    		// if favorite Button is pressed
    	    favorite.setOnClickListener(new OnClickListener() {
    		    @Override
    		    public void onClick(View view) {
    		    	// google trackpoint
	        		try {
	        			// The label is empty because the event category already identifies the
	        			// toolbar icon.
	        			mGATracker.trackEvent("Favorite","Show","",-1);
	        		} catch (Exception ex) { }
	        		
    		        Intent intent = new Intent(getApplicationContext(), FavoriteView.class );
    		        // FLAG_ACTIVITY_NEW_TASK lets startActivity launch from the application
    		        // context, which is not an activity.
    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        startActivity(intent);	
    		    }		
		    });
    	
    		// if imprint Button is pressed
    	    // Listener
    	    imp.setOnClickListener(new OnClickListener() {
    		    @Override
    		    public void onClick(View view) {
    		    	// google trackpoint
	        		try {
	        			mGATracker.trackEvent("Imprint","Click","",-1);
	        		} catch (Exception ex) { }
	        		
	        		Intent intent = new Intent(getApplicationContext(), Imprint.class );
    		        // With FLAG_ACTIVITY_CLEAR_TOP, if Imprint is already in the task, the
    		        // activities above it are finished instead of a second copy being stacked on
    		        // top.
    		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        startActivity(intent);	
    		    }		
		    });    	
    	    
    	    // if geo location Button is pressed
    	    geo.setOnClickListener(new OnClickListener() {
    		    @Override
    		    public void onClick(View view) {
    		    	// google trackpoint
	        		try {
	        			mGATracker.trackEvent("Standort","Click","",-1);
	        		} catch (Exception ex) { }
	        		
    		        Intent intent = new Intent(getApplicationContext(), CurrentPlace.class );
    		        // Same CLEAR_TOP behaviour for CurrentPlace as for the imprint.
    		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        startActivity(intent);	
    		    }		
		    });

    	    
    	    // if language Button is pressed
    	    final ImageView lang = (ImageView) findViewById(R.id.toolbarLanguage);
    	    lang.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    // load the language and switch it 
			    	if (language.equalsIgnoreCase("en")) {
			    		try {
			    			mGATracker.trackEvent("Language","Switch","de",-1);
			    		} catch (Exception ex) { }
			    		try { h.setLanguage(getBaseContext(), "de"); } catch (IOException e1) {	e1.printStackTrace();	}			    		
			    	}
			    	else {
			    		try {
			    			mGATracker.trackEvent("Language","Switch","en",-1);
			    		} catch (Exception ex) { }
				    	try { h.setLanguage(getBaseContext(), "en"); } catch (IOException e1) { e1.printStackTrace(); }
			    	}
				    // finish followed by startActivity(getIntent()) recreates the screen, so
				    // onCreate rereads the stored language and reloads every drawable; the
				    // language field of this instance is not changed.
				    finish();
				    startActivity(getIntent());
			    }
    		});  
    	    
    	    
            // load the language and set the icon
            String language = "";
            try { language = h.getLanguage(getBaseContext());	} 
		    catch (IOException e1) { e1.printStackTrace(); }
		    
		    // set the pictures
		    if (language.equalsIgnoreCase("en")){
		    	places.setImageResource(R.drawable.place_en);
        		events.setImageResource(R.drawable.event);
        		shopping.setImageResource(R.drawable.shopping);
        		cinema.setImageResource(R.drawable.kino_en);
        		gastro.setImageResource(R.drawable.gastro_en);
        		culture.setImageResource(R.drawable.kultur_en);
        		
        		lang.setImageResource(R.drawable.icon_deutsch);
        		favorite.setImageResource(R.drawable.icon_favoriten_en);
        		geo.setImageResource(R.drawable.icon_standort_en);
        		imp.setImageResource(R.drawable.icon_impressum_en);
        		
		    }
		    else {
		    	// German case: plain drawables, and the language icon shows icon_english because a
		    	// click switches to English.
		    	places.setImageResource(R.drawable.place);
        		events.setImageResource(R.drawable.event);
        		shopping.setImageResource(R.drawable.shopping);
        		cinema.setImageResource(R.drawable.kino);
        		gastro.setImageResource(R.drawable.gastro);
        		culture.setImageResource(R.drawable.kultur);
        		
        		lang.setImageResource(R.drawable.icon_english);
        		favorite.setImageResource(R.drawable.icon_favoriten);
        		geo.setImageResource(R.drawable.icon_standort);
        		imp.setImageResource(R.drawable.icon_impressum);		    	
		    }
        	        	

		    // show the loading dialog while the background task runs
		    new HeavyWorker(getApplicationContext()).execute();		    
	}	
	 
	/**
	 * HeavyWorker shows a loading dialog while it runs
	 *
	 */
	public class HeavyWorker extends AsyncTask<String, Context, Void> {
        	/**
        	 * HeavyWorker is an inner class, so it needs a MainActivity instance; the dialog uses
        	 * that activity as its context, because a dialog window must attach to an activity.
        	 */
        	private ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
    
        	public HeavyWorker(Context _context) {
        		// Not cancelable, so the back key cannot close it and only onPostExecute dismisses
        		// it; indeterminate because no progress is ever published.
        		progressDialog.setCancelable(false);    
        		progressDialog.setMessage("Daten werden geladen...");
        		progressDialog.setTitle("Einen Moment.");
        		progressDialog.setIndeterminate(true);
        	}
        
        	@Override
        	protected void onPreExecute(){
        		// onPreExecute runs on the UI thread before doInBackground starts, so the dialog
        		// is visible before the background step begins.
        		progressDialog.show();
        	}
        	
        	@Override
        	protected Void doInBackground(final String ... args) {
        		// Returns at once with no work, so the dialog is dismissed almost as soon as it
        		// appears.
        		return null;
        	}
       	
        	@Override
        	protected void onPostExecute(Void unused) {
        		// Dismisses only a dialog that is still showing, so a dialog that never appeared
        		// is left alone.
        		if((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();
        	}
	}
	
}
