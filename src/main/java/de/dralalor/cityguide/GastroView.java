/*
 * Lists the child categories of a fixed parent category through a SOAP getCategoriesByParent
 * request in the user's language, under the same custom title bar and toolbar as the other
 * screens. onCreate reads the stored language first, because getProperties copies it into the
 * request, then fills the inherited request fields, calls super.onCreate, builds the layout and
 * listeners, and ends with call(). The title text is not set in onCreate: getObject writes the
 * loaded item's parent name into it. The language button saves the other language and restarts the
 * screen.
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

public class GastroView extends AsyncDataActivity implements
		IBaseActivity {

	private GoogleAnalyticsTracker mGATracker;
	Typeface font;
	/**
	 * Kept as a field so getObject can write the parent category name into it after the layout is
	 * built.
	 */
	TextView title;
	/**
	 * Set before getProperties runs; used for the request parameter, the language button and the
	 * icon choice.
	 */
	String language="";

	// ############### CONFIG #################
	@Override
	public void onCreate(Bundle savedInstanceState) {

		SOAP_ADDRESS = "http://api.tourism-host.example/LocationServices.asmx";
		SOAP_ACTION = "http://tourism-services.example/getCategoriesByParent";
		OPERATION_NAME = "getCategoriesByParent";
		WSDL_TARGET_NAMESPACE = "http://tourism-services.example/";
		// Created before the request settings so that the language can be read before
		// getProperties builds the parameters.
		final BaseDataHelper helper = new BaseDataHelper();

		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Set true here, while the favorites screen sets it false.
		checkPremium = true;
		// Must follow the language read above, or the language parameter would carry the field's
		// initial empty string.
		properties = getProperties();
		dataTableId = R.id.dataTable;
		reflectionClass = CategoryLocation.class;
		// this is the toolbar font in upper bar
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		// #########################################
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		// get TextView and set font
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(font);
		// Tapping the title acts like the back arrow.
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doBackAction(v);
			}
		});

		// start analysis
		try {
			// If getInstance throws, mGATracker stays null; the listeners' catch blocks absorb the
			// resulting exceptions.
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/LocationCategories");
		} catch (Exception e) {
			// ignore
		}

		final ImageView back = (ImageView) findViewById(R.id.backbutton);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doBackAction(v);
			}
		});

		final ImageView itemImage = (ImageView) findViewById(R.id.photo);
		if (itemImage != null) {
			itemImage.setImageResource(R.drawable.android_arrow);
		}

		// Toolbar localization on click
		// get icons
		ImageView toolbarHome = (ImageView) findViewById(R.id.toolbarHome);

		toolbarHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each toolbar tap logs an event, ignoring any tracker failure, then opens its
				// target screen.
				try {
					mGATracker.trackEvent("Home", "Click", "", -1);
				} catch (Exception e) {

				}
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and closes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}

		});

		ImageView toolbarFavorite = (ImageView) findViewById(R.id.toolbarFavorite);

		toolbarFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					mGATracker.trackEvent("Favorite", "Show", "", -1);
				} catch (Exception e) {

				}
				Intent intent = new Intent(getApplicationContext(),
						FavoriteView.class);
				// Uses NEW_TASK, unlike the other toolbar targets, which use CLEAR_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ImageView toolbarLanguage = (ImageView) findViewById(R.id.toolbarLanguage);

		toolbarLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Decided by the field read at the start: "en" in any case switches to "de", and
				// every other value switches to "en".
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
				// Restarting with the same intent reruns onCreate, so the request is sent again
				// with the newly saved language.
				finish();
				startActivity(getIntent());
			}
		});

		ImageView toolbarGeo = (ImageView) findViewById(R.id.toolbarGeo);

		toolbarGeo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					mGATracker.trackEvent("Standort", "Click", "", -1);
				} catch (Exception e) {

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

				try {
					mGATracker.trackEvent("Imprint", "Click", "", -1);
				} catch (Exception e) {

				}
				Intent intent = new Intent(getApplicationContext(),
						Imprint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Only the icons are localized here; the title text comes from getObject.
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
		call();
	}

	public void doBackAction(View v) {
		super.onBackPressed();
	}

	/**
	 * Casts the inherited object to CategoryLocation, shows its parent name as the title, and then
	 * returns super.getObject() again. A value of another type throws ClassCastException, and a
	 * null value throws NullPointerException at getParentName.
	 */
	@Override
	public Object getObject() {
		CategoryLocation item=(CategoryLocation) super.getObject();
		title.setText(item.getParentName());
		return super.getObject();
	}

	@Override
	public PropertyInfo[] getProperties() {
		// Two parameters: id, fixed at 3 and typed Integer, and language, typed String. For
		// example, with an "en" setting the request sends id=3 and language=en.
		PropertyInfo listItems[] = new PropertyInfo[2];
		PropertyInfo pi = new PropertyInfo();
		pi.setName("id");
		pi.setValue(3);
		pi.setType(Integer.class);
		listItems[0] = pi;

		PropertyInfo piLang = new PropertyInfo();
		piLang.setName("language");
		piLang.setValue(language);
		piLang.setType(String.class);
		listItems[1] = piLang;
		return listItems;
	}
}
