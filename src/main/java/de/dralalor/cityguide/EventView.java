/*
 * Shows the categories returned for a fixed parent id, using SOAP requests made through the
 * asynchronous data base activity, with the same title bar and toolbar as the event list. onCreate
 * sets the inherited request fields and parameters before super.onCreate, builds the views and
 * listeners, and calls call() last. getObject writes each loaded item's parent name into the
 * title. The language button stores the other language and restarts the activity.
 */
package de.dralalor.cityguide;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.activities.AsyncDataActivity;
import blim.app.datahelper.BaseDataHelper;
import blim.app.interfaces.IBaseActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.sydalix.cityguide.Classes.CategoryEvent;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;

public class EventView extends AsyncDataActivity implements IBaseActivity {
	
	/**
	 * Read once in onCreate; sent as the language parameter and compared by the language toggle.
	 */
	String language = "";
	Typeface font;
	TextView title;
	private GoogleAnalyticsTracker mGATracker;
	
	public void onCreate(Bundle savedInstanceState) {
		// All inherited request fields are set before super.onCreate, so they are in place when
		// the base class's onCreate runs.
		SOAP_ADDRESS = "http://services.citydata.example/EventServices.asmx";
		SOAP_ACTION = "http://eventservice.example/getCategoriesByParent";
		OPERATION_NAME = "getCategoriesByParent";
		WSDL_TARGET_NAMESPACE = "http://eventservice.example/";

		BaseDataHelper helper = new BaseDataHelper();
		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		properties = getProperties();
		checkPremium = true;

		dataTableId = R.id.dataTable;
		// getObject casts results to CategoryEvent, so this class and that cast must agree.
		reflectionClass = CategoryEvent.class;
				
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		// title is assigned only here, after super.onCreate; getObject writes into it, so it must
		// exist before any object is handled.
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(font);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBackAction(v);
		    }
		});
		
		try {
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/EventCategories"); // Google Analytics
		} catch (Exception e) {}

		// The back arrow and the title both go back through doBackAction.
		ImageView back = (ImageView) findViewById(R.id.backbutton); 
		back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	doBackAction(v);
            }
        });
		
		// The photo view may be absent from the layout, so it is checked for null before its arrow
		// image is set.
		final ImageView itemImage = (ImageView) findViewById(R.id.photo);
		if(itemImage != null) {
			itemImage.setImageResource(R.drawable.android_arrow);
		}
		
		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome); 
		toolbarHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
            		mGATracker.trackEvent("Home", "Click", "", -1); // Google Analytics
            	} catch (Exception e) {}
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
    			// Favorites opens with NEW_TASK, while the other toolbar buttons use CLEAR_TOP.
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent); 
            }
        });
		
		
		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage); 
		toolbarLanguage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only en switches to de; any other stored language switches to en.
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
                // Restarting with the same intent runs onCreate again, which rereads the stored
                // language and sends it with the request.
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
		
		
		// Rereads the language to choose the icons: English shows the German toggle icon and the
		// _en variants of the other icons.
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
		
		// call() is invoked last, once the title view that getObject writes to and all listeners
		// are in place.
		call();
	}
	
	public void doBackAction(View v) {
		super.onBackPressed();
	}
	
	/**
	 * Casts the base object to CategoryEvent and shows its parent name in the title; the returned
	 * value comes from a second super.getObject call.
	 */
	public Object getObject() {
		CategoryEvent obj = (CategoryEvent)super.getObject();	
		title.setText(obj.getParentName());
		return super.getObject();
	}

	@Override
	public PropertyInfo[] getProperties() {
		// Two parameters, id and then language, in this order.
		PropertyInfo[] properties = new PropertyInfo[2];
				
		PropertyInfo pi_temp = new PropertyInfo();
		
		pi_temp.setName("id");
		// The parent id is fixed at 163, so this screen does not read any intent extras for its
		// request.
		pi_temp.setValue(163);
		pi_temp.setType(Integer.class);
		properties[0] = pi_temp;
		
		pi_temp = new PropertyInfo();
		pi_temp.setName("language");
		pi_temp.setValue(language);
		pi_temp.setType(String.class);
		properties[1] = pi_temp;
		
		return properties;
	}
}
