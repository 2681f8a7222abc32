/*
 * Shows a static imprint with publisher details and a liability notice rendered from HTML in the
 * toolbar font, under the same custom title bar and toolbar as the data screens. Unlike those
 * screens it extends plain Activity and sends no request. onCreate builds the layout, reads the
 * stored language, logs the page view, wires the title, back arrow and toolbar, and localizes the
 * title and icons. The language button saves the other language and restarts the screen.
 */
package de.dralalor.cityguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.datahelper.BaseDataHelper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;

public class Imprint extends Activity {

	private GoogleAnalyticsTracker mGATracker;
	Typeface font;
	String language = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Here super.onCreate runs first; requestWindowFeature still comes before setContentView,
		// as Android requires.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.imprint_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		// Declared final so the language listener can capture it.
		final BaseDataHelper helper = new BaseDataHelper();
		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// this is the toolbar font in upper bar
		font = Typeface.createFromAsset(getAssets(), "fonts/KvMd____.ttf");
		// start analysis
		try {
			// If getInstance throws, mGATracker stays null; every trackEvent call below sits in
			// its own catch Exception, so taps still navigate.
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.trackPageView("/Imprint");
		} catch (Exception e) {
			// ignore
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
		// Html.fromHtml turns the markup into styled text: <b> becomes bold, <br /> and <p> become
		// line breaks, and the literal newlines count only as whitespace. The text stays German
		// whatever the language setting is.
		TextView imprintView = (TextView) findViewById(R.id.imprintView);
		imprintView
				.setText(Html
						.fromHtml("<p><b>Beispielbote Druckhaus KG<br /></b>\n"
								+ "Geschäftsführer: Dr. Max Muster<br />\n"
								+ "Musterstraße 1, 12345 Musterstadt<br />\n"
								+ "oder Postfach 100000, 12340 Musterstadt<br />\n"
								+ "Telefon: +49 (0) 000 000-00<br />\n"
								+ "E-Mail: kontakt@druckhaus.example<br />\n"
								+ "Handelsregister Musterstadt HRB 0000<br />\n"
								+ "USt.-Id. Nr.: DE 000000000</p>\n\n  "
								+ "<p>Der Beispielbote ist ein Unternehmen der Musterholding KG</p>\n"
								+ "<b>Haftungshinweis</b><br />"
								+ "Trotz sorgfältiger inhaltlicher Kontrolle übernehmen wir keine Haftung für die Inhalte externer Links. Für den Inhalt der verlinkten Seiten sind ausschließlich deren Betreiber verantwortlich."));

		// The toolbar font is applied to the body text as well.
		imprintView.setTypeface(font);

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

				// Uses the field read at the start: "en" in any case switches to "de", and every
				// other value switches to "en".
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
				// Finishing and restarting with the same intent reruns onCreate, which picks the
				// title and icons for the newly saved language.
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
		// A second read into a local that shadows the field: the title and icons below follow this
		// read, while the language button uses the field.
		String language = "";

		try {
			language = helper.getLanguage(this.getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The title reads "Imprint" only for "en" in any case; every other value, including the
		// empty default after a failed read, gives "Impressum".
		if (language.equalsIgnoreCase("en")) {
			title.setText("Imprint");
			toolbarLanguage.setImageResource(R.drawable.icon_deutsch);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten_en);
			toolbarGeo.setImageResource(R.drawable.icon_standort_en);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum_en);
		} else {

			title.setText("Impressum");
			toolbarLanguage.setImageResource(R.drawable.icon_english);
			toolbarFavorite.setImageResource(R.drawable.icon_favoriten);
			toolbarGeo.setImageResource(R.drawable.icon_standort);
			toolbarImpressum.setImageResource(R.drawable.icon_impressum);
		}
	}

	/**
	 * Shared by the title and back-arrow listeners; hands over to the default Activity back
	 * handling.
	 */
	public void doBackAction(View v) {
		super.onBackPressed();
	}
}
