/*
 * Shows the child categories of a fixed parent category, fetched from a SOAP service as soon as
 * the screen is created. onCreate reads the stored language and sets the endpoint, premium check,
 * request parameters and row class. It then builds the title bar and toolbar and ends by calling
 * call(). getProperties supplies the parent id and the language, and getObject retitles the screen
 * with the parent name of a fetched row.
 */
package de.dralalor.cityguide;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.activities.AsyncDataActivity;
import blim.app.datahelper.BaseDataHelper;
import blim.app.interfaces.IBaseActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.sydalix.cityguide.Classes.CategoryLocation;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;

public class ShoppingView extends AsyncDataActivity implements
		IBaseActivity {
	TextView title;
	Typeface font;
	/**
	 * Stays empty when reading the stored language fails, which the toolbar code then treats as
	 * not English.
	 */
	String language = "";
	private GoogleAnalyticsTracker mGATracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		BaseDataHelper helper = new BaseDataHelper();
		try {
			this.language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// These settings, the request parameters and the row class are all assigned before
		// super.onCreate, so they are set when the inherited onCreate runs. checkPremium is true
		// for this screen.
		SOAP_ADDRESS = "http://webservice.example/LocationServices.asmx";
		SOAP_ACTION = "http://guide-namespace.example/getCategoriesByParent";
		checkPremium = true;
		OPERATION_NAME = "getCategoriesByParent";
		WSDL_TARGET_NAMESPACE = "http://guide-namespace.example/";

		this.properties = getProperties();
		this.dataTableId = R.id.dataTable;
		this.reflectionClass = CategoryLocation.class;
		// The font is loaded before the layout exists and applied to the title after
		// setContentView.
		this.font = Typeface.createFromAsset(this.getAssets(),
				"fonts/KvMd____.ttf");

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView for the custom title to be
		// accepted; setFeatureInt then installs the titlebar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		this.title = (TextView) findViewById(R.id.title);
		this.title.setTypeface(this.font);
		// Placeholder title until getObject replaces it with a parent name from the fetched data.
		this.title.setText("Shopping");
		this.title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doBackAction(v);

			}
		});

		// Tracker failures are swallowed. If getInstance throws, mGATracker stays null and each
		// later trackEvent fails inside its own catch, so navigation still proceeds.
		try{
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/LocationCategories");
		}catch (Exception e) { }
		
		ImageView back = (ImageView) findViewById(R.id.backbutton);

		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				doBackAction(v);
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
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// CLEAR_TOP closes the activities above an existing MainActivity in the back stack
				// instead of stacking a new one; the Favorite button uses NEW_TASK instead.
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
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);
		toolbarLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips between "en" and "de", then restarts this screen with its own intent so
				// onCreate rereads the language, swaps the icons and requests the categories again
				// in the new language.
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

		// With "en", the language button offers German and the other icons use their English
		// artwork. Any other value gets the German set with an English button.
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
		// No position is needed here, so the request starts at the end of onCreate once the views
		// are in place.
		call();

	}

	public void doBackAction(View v) {
		super.onBackPressed();
	}

	@Override
	public Object getObject() {
		CategoryLocation current = (CategoryLocation) super.getObject();
		// The null check keeps the "Shopping" title when the inherited getObject yields no row.
		if (current != null)
			this.title.setText(current.getParentName());
		return super.getObject();
	}

	@Override
	public PropertyInfo[] getProperties() {
		// Two parameters in fixed order: parent id 2 as an Integer and the current language
		// string.
		PropertyInfo[] _properties = new PropertyInfo[2];
		PropertyInfo propertyId = new PropertyInfo();
		propertyId.setName("id");
		propertyId.setValue(2);
		propertyId.setType(Integer.class);
		_properties[0] = propertyId;

		PropertyInfo propertyLanguage = new PropertyInfo();
		propertyLanguage.setName("language");
		propertyLanguage.setValue(this.language);
		propertyLanguage.setType(String.class);
		_properties[1] = propertyLanguage;

		return _properties;
	}

}
