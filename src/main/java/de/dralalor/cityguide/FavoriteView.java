/*
 * Shows the current user's favorites as a data table loaded through a SOAP getFavorites request,
 * under a custom title bar and a toolbar that leads to the home, favorites, location and imprint
 * screens. onCreate first fills the request settings and the inherited fields dataTableId and
 * reflectionClass, then calls super.onCreate, builds the layout and listeners, localizes the title
 * and icons from the stored language, and ends with call(). getProperties supplies the single
 * request parameter. The language button saves the other language and restarts this screen, so
 * onCreate runs again.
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

import de.sydalix.cityguide.Classes.Favorite;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;

public class FavoriteView extends AsyncDataActivity implements
		IBaseActivity {

	/**
	 * Stays null if getInstance throws; every listener wraps trackEvent in catch Exception, so a
	 * missing tracker never stops navigation.
	 */
	private GoogleAnalyticsTracker mGATracker;
	Typeface font;
	/**
	 * Read in onCreate and used only by the language button to pick which language to switch to.
	 */
	String language = "";

	// ############### CONFIG #################
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SOAP_ADDRESS = "http://api.tourism-host.example/GeneralService.asmx";
		SOAP_ACTION = "http://tourism-services.example/getFavorites";
		OPERATION_NAME = "getFavorites";
		WSDL_TARGET_NAMESPACE = "http://tourism-services.example/";

		// getProperties looks up the app user id through BaseDataHelper; if that throws
		// IOException the trace is printed and properties is not assigned here.
		try {
			properties = getProperties();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Set false here, while the category screen sets it true.
		checkPremium = false;

		dataTableId = R.id.dataTable;
		reflectionClass = Favorite.class;

		// this is the toolbar font in upper bar
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		// #########################################
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView or Android throws; setFeatureInt
		// then puts the titlebar layout into the custom title area.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_data_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		final BaseDataHelper helper = new BaseDataHelper();
		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// get TextView and set font
		TextView title = (TextView) findViewById(R.id.title);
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
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/Favorite");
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

				try {
					mGATracker.trackEvent("Home", "Click", "", -1);
				} catch (Exception e) {

				}
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are closed and that instance comes to the front instead of a new copy being
				// stacked.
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

				// Example: a stored "EN" matches because case is ignored, so "de" is saved; any
				// other value, including the empty default left by a failed read, saves "en".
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
				// Finishing and restarting with the same intent reruns onCreate, which reads the
				// saved language again and relabels the screen.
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

		// This local shadows the language field: the title and icons below follow this second
		// read, while the language button uses the field read earlier.
		String language = "";

		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The language icon shows the other language, the one a tap switches to.
		if (language.equalsIgnoreCase("en")) {
			title.setText("Favorites");
			toolbarLanguage.setImageResource(R.drawable.icon_deutsch);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten_en);
			toolbarGeo.setImageResource(R.drawable.icon_standort_en);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum_en);
		} else {

			title.setText("Favoriten");
			toolbarLanguage.setImageResource(R.drawable.icon_english);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten);
			toolbarGeo.setImageResource(R.drawable.icon_standort);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum);
		}

		// Runs last, after the request settings, layout and listeners above are in place.
		call();
	}

	/**
	 * Shared by the title and back-arrow listeners; hands over to the superclass back handling.
	 */
	public void doBackAction(View v) {
		super.onBackPressed();
	}

	@Override
	public PropertyInfo[] getProperties() throws IOException {
		// Builds the single SOAP parameter appUserId, typed Integer, from the id BaseDataHelper
		// returns for this context; an IOException from that lookup passes to the caller.
		PropertyInfo listItems[] = new PropertyInfo[1];
		PropertyInfo piItem = new PropertyInfo();
		piItem.setName("appUserId");
		BaseDataHelper helper = new BaseDataHelper();
		piItem.setValue(helper.getAppUserId(getBaseContext()));
		piItem.setType(Integer.class);
		listItems[0] = piItem;
		return listItems;
	}
}
