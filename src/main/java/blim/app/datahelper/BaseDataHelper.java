/*
 * Keeps app settings in small private files, calls a SOAP web service and fetches routes. The
 * public fields describe one SOAP call; getResponse sends it, and parse fills a new
 * reflectionClass instance per result row through its setters, while getBooleanData and setData
 * read the reply as a boolean instead. getWayFromTo returns a route's steps as HTML and leaves its
 * encoded line in polyLineString, which addRouteOnMap then decodes and draws, so the two run in
 * that order.
 */
package blim.app.datahelper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hilfsklasse für die Einstellungen der App (Sprache, App-User-Id), die SOAP-Anfragen der
 * Detailseiten und die Routen.
 */
public class BaseDataHelper {

	// WebService Data
	public String SOAP_ADDRESS = "";
	/**
	 * With SOAP_ADDRESS, the URL the transport posts to, these give the SOAP action and the
	 * request element; all of them must be set before getResponse runs.
	 */
	public String SOAP_ACTION = "";
	public String OPERATION_NAME = "";
	public String WSDL_TARGET_NAMESPACE = "";
	/**
	 * Request arguments in order; a property whose value is null is left out of the request, so it
	 * can stay in the array unused.
	 */
	public PropertyInfo[] properties;
	// Datenklasse, die per Reflection über ihre "set"-Methoden befüllt wird
	public Class reflectionClass;
	// Kodierte Linie der letzten Route aus getWayFromTo
	public String polyLineString;

	static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";
	/**
	 * Index 0 is Sunday and 6 is Saturday in both arrays; the lookup methods index them directly,
	 * so any other day throws ArrayIndexOutOfBoundsException.
	 */
	static final String[] WEEKDAYS_DE = { "Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag" };
	static final String[] WEEKDAYS_EN = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	/**
	 * Die gespeicherte Sprache, "de" solange keine gespeichert ist.
	 */
	public String getLanguage(Context context) throws IOException {
		String language = readFile(context, "language");
		return language == null ? "de" : language;
	}

	public void setLanguage(Context context, String language) throws IOException {
		writeFile(context, "language", language);
	}

	/**
	 * Die Id dieser Installation; sie wird beim ersten Aufruf erzeugt und gespeichert.
	 */
	public String getAppUserId(Context context) throws IOException {
		String id = readFile(context, "appuserid");
		if (id == null) {
			id = UUID.randomUUID().toString();
			writeFile(context, "appuserid", id);
		}
		return id;
	}

	/**
	 * Null means only that the file does not exist yet, which the getters read as nothing stored;
	 * other read errors reach the caller.
	 */
	String readFile(Context context, String name) throws IOException {
		try {
			return new String(readAll(context.openFileInput(name)), "UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	void writeFile(Context context, String name, String value) throws IOException {
		FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(value.getBytes("UTF-8"));
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, ending the loop; the stream is closed here, so
		// callers hand it over.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Sendet die Anfrage mit den properties und liefert die Antwort des Webservice.
	 */
	Object getResponse() throws IOException {
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
		for (PropertyInfo p : properties) {
			if (p.getValue() != null)
				request.addProperty(p);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; // webservice in .NET requires this option true
		envelope.setOutputSoapObject(request);
		try {
			new HttpTransportSE(SOAP_ADDRESS).call(SOAP_ACTION, envelope);
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
		return envelope.getResponse();
	}

	/**
	 * Ein Objekt der reflectionClass aus den Feldern der Antwort.
	 */
	public Object getSingleDataAndParse() throws ParseException, IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		return parse((SoapObject) getResponse());
	}

	/**
	 * Ein Objekt der reflectionClass je Zeile der Antwort.
	 */
	public ArrayList<Object> getMultiDataAndParse() throws ParseException, IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		SoapObject result = (SoapObject) getResponse();
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < result.getPropertyCount(); i++)
			items.add(parse((SoapObject) result.getProperty(i)));
		return items;
	}

	/**
	 * Befüllt ein neues Objekt über die Setter "set" + Feldname. Ein Setter, dessen Typ den Wert
	 * lesen kann, geht vor; der String-Setter ist der Rückfall.
	 */
	Object parse(SoapObject row) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Object item = reflectionClass.newInstance();
		for (int i = 0; i < row.getPropertyCount(); i++) {
			PropertyInfo field = new PropertyInfo();
			row.getPropertyInfo(i, field);
			Method setter = null;
			Object value = null;
			// Every public one-parameter method named "set" plus the field name is tried, in no
			// fixed order.
			for (Method m : reflectionClass.getMethods()) {
				if (!m.getName().equals("set" + field.getName()) || m.getParameterTypes().length != 1)
					continue;
				Object converted = convert(field.getValue().toString(), m.getParameterTypes()[0]);
				// A converted non-String value beats a String one, otherwise the first match
				// stays: for field Id with text "42", setId(long) wins over setId(String) in
				// either order, while text "abc" makes the long conversion null and setId(String)
				// is used.
				if (converted != null && (setter == null || value instanceof String)) {
					setter = m;
					value = converted;
				}
			}
			// Reached when no setter exists or none accepts the text, such as a lone setId(int)
			// with text "abc".
			if (setter == null)
				throw new NoSuchMethodException(reflectionClass.getName() + ".set" + field.getName());
			setter.invoke(item, value);
		}
		return item;
	}

	/**
	 * Null means an unsupported type or an unparsable number; a comma counts as decimal point, so
	 * "0,3" gives 0.3, and boolean never fails.
	 */
	static Object convert(String text, Class<?> type) {
		try {
			if (type == String.class)
				return text;
			if (type == long.class || type == Long.class)
				return Long.parseLong(text);
			if (type == int.class || type == Integer.class)
				return Integer.parseInt(text);
			if (type == double.class || type == Double.class)
				return Double.parseDouble(text.replace(",", "."));
			if (type == boolean.class || type == Boolean.class)
				return Boolean.parseBoolean(text);
		} catch (NumberFormatException e) {
		}
		return null;
	}

	/**
	 * true oder false des Webservice; ein fehlgeschlagener Aufruf ist false.
	 */
	public boolean getBooleanData() {
		try {
			// The reply's text is parsed, so only "true", ignoring case, gives true, and a null
			// reply gives false.
			return Boolean.parseBoolean(String.valueOf(getResponse()));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean setData() {
		return getBooleanData();
	}

	/**
	 * Fragt den Routen-Dienst ("walking" oder "driving") und liefert die Schritte als HTML; die
	 * kodierte Linie bleibt in polyLineString.
	 */
	public String getWayFromTo(double fromLat, double fromLng, double toLat, double toLng, String language, String mode) throws IOException, JSONException {
		URL url = new URL(DIRECTIONS_URL + "?origin=" + fromLat + "," + fromLng + "&destination=" + toLat + "," + toLng
				+ "&sensor=false&mode=" + URLEncoder.encode(mode, "UTF-8") + "&language=" + URLEncoder.encode(language, "UTF-8"));
		// Only the first route is used; a reply without routes throws JSONException from
		// getJSONObject(0).
		JSONObject route = new JSONObject(new String(readAll(url.openStream()), "UTF-8")).getJSONArray("routes").getJSONObject(0);
		polyLineString = route.getJSONObject("overview_polyline").getString("points");
		JSONArray steps = route.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			// Each step becomes its instruction HTML, its distance text in brackets and a line
			// break, e.g. "Turn left (200 m)<br />".
			html.append(step.getString("html_instructions")).append(" (").append(step.getJSONObject("distance").getString("text")).append(")<br />");
		}
		return html.toString();
	}

	/**
	 * Zeichnet die kodierte Linie (Encoded Polyline) auf die Karte.
	 */
	public void addRouteOnMap(GoogleMap map, String encoded) {
		if (encoded == null || encoded.length() == 0)
			return;
		PolylineOptions line = new PolylineOptions();
		int index = 0;
		// Running latitude and longitude in units of 1E-5 degrees; every encoded value is a
		// difference added to them, so each point builds on the one before.
		int[] point = new int[2];
		while (index < encoded.length()) {
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					// Each character minus 63 carries 5 value bits plus the continuation bit 0x20;
					// 'A' (65) gives 2, below 0x20, so that value ends after one character.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The lowest bit is the sign: 2 shifts to +1, while 1 (from '@') becomes ~0, that
				// is -1; divided by 1E5, a sum of 1 is 0.00001 degrees.
				point[k] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			line.add(new LatLng(point[0] / 1E5, point[1] / 1E5));
		}
		map.addPolyline(line);
	}

	public String getWeekDayNameGerman(int day) {
		return WEEKDAYS_DE[day];
	}

	public String getWeekDayNameEnglish(int day) {
		return WEEKDAYS_EN[day];
	}
}
