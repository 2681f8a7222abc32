/*
 * Stand-in server for the outside servers the city guide talks to, which can't be had here:
 * the city-guide SOAP services (any POST to a path ending in .asmx, on any host), the car-park
 * count files and pictures (any other GET, served from the data folder by host and path) and the
 * directions service (GET .../maps/api/directions/json). JDK only. The app reaches it through the
 * JVM proxy setting (http.proxyHost/http.proxyPort), so it sees absolute URIs.
 *
 * Data: a plain text file, one record a line: its kind (category, location, event), then
 * Field=Value pairs separated by tabs. An event's Datum may be "+N", N days from today.
 * Start alone: java stubserver.StubServer PORT [DATAFILE]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final String[] LOCATION_FIELDS = { "ID", "LocationName", "Strasse", "Stadt", "Plz", "Telefon", "Web", "Bild", "Latitude", "Longitude",
			"Kategorie", "Kategorie_ID", "Kategorie2_ID", "IsPremium", "Entfernung", "Beschreibung", "Beschreibung_EN", "ImageCopyright", "Video_Link" };
	static final String[] EVENT_FIELDS = { "ID", "EventName", "Untertitel", "Datum", "Uhrzeit", "Uhrzeit_Ende", "Location_ID", "LocationName",
			"Kategorie", "Kategorie_ID", "Latitude", "Longitude", "Bild", "Beschreibung", "Beschreibung_EN" };

	final Map<String, Map<String, String>> categories = new LinkedHashMap<>();
	final Map<String, Map<String, String>> locations = new LinkedHashMap<>();
	final Map<String, Map<String, String>> events = new LinkedHashMap<>();
	final Map<String, Set<String>> favorites = new HashMap<>();
	final File root;

	public StubServer(File dataFile) throws IOException {
		root = dataFile.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			String[] parts = line.split("\t");
			if (line.startsWith("#") || parts.length < 2)
				continue;
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++)
				record.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
			String datum = record.get("Datum");
			if (datum != null && datum.startsWith("+"))
				record.put("Datum", LocalDate.now().plusDays(Integer.parseInt(datum.substring(1))).toString());
			(parts[0].equals("category") ? categories : parts[0].equals("location") ? locations : events).put(record.get("ID"), record);
		}
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port, File dataFile) throws IOException {
		final StubServer stub = new StubServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				stub.send(exchange, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data/cityguide.txt"));
		System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		if (exchange.getRequestMethod().equals("POST") && uri.getPath().endsWith(".asmx")) {
			soap(exchange);
		} else if (uri.getPath().endsWith("/maps/api/directions/json")) {
			send(exchange, 200, "application/json", directions(query(uri.getRawQuery())));
		} else {
			File file = new File(new File(root, host), uri.getPath());
			if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath()))
				send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			else
				send(exchange, 404, "text/plain", "not found");
		}
	}

	void soap(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher op = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)[^>]*?xmlns(?::\\w+)?=\"([^\"]*)\"").matcher(body);
		if (!op.find()) {
			send(exchange, 400, "text/plain", "no SOAP operation");
			return;
		}
		Map<String, String> p = new HashMap<>();
		Matcher param = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body.substring(op.end()));
		while (param.find())
			p.put(param.group(1), param.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
		String name = op.group(1);
		String result = answer(name, p);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		if (result == null) {
			sb.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown operation ").append(name).append("</faultstring></soap:Fault>");
		} else {
			sb.append('<').append(name).append("Response xmlns=\"").append(op.group(2)).append("\"><").append(name).append("Result>");
			sb.append(result).append("</").append(name).append("Result></").append(name).append("Response>");
		}
		send(exchange, result == null ? 500 : 200, "text/xml; charset=utf-8", sb.append("</soap:Body></soap:Envelope>").toString());
	}

	/** The content of the operation's Result element, or null for an unknown operation. */
	String answer(String operation, Map<String, String> p) {
		String lang = p.getOrDefault("language", "de");
		StringBuilder sb = new StringBuilder();
		switch (operation) {
		case "getCategoriesByParent":
			for (Map<String, String> c : categories.values()) {
				if (c.get("Parent_ID").equals(p.get("id"))) {
					Map<String, String> row = new LinkedHashMap<>(c);
					row.put("Name", categoryName(c.get("ID"), lang));
					row.put("ParentName", categoryName(c.get("Parent_ID"), lang));
					row(sb, "Category", row, row.keySet().toArray(new String[0]));
				}
			}
			return sb.toString();
		case "getLocations":
		case "getLocationsAll":
			String id = p.get("kategorie_id");
			double lat = number(p.get("lat")), lng = number(p.get("lng"));
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> l : locations.values()) {
				if ((id == null || id.equals(l.get("Kategorie_ID")) || id.equals(l.get("Kategorie2_ID"))) && matches(l.get("LocationName"), p.get("search"))) {
					Map<String, String> row = location(l, lang, lat, lng);
					// listed for a category: each row carries that category's name
					if (id != null)
						row.put("Kategorie", categoryName(id, lang));
					found.add(row);
				}
			}
			if (lat != 0 || lng != 0)
				found.sort(Comparator.comparingDouble(l -> distance(lat, lng, number(l.get("Latitude")), number(l.get("Longitude")))));
			for (Map<String, String> l : found)
				row(sb, "Location", l, LOCATION_FIELDS);
			return sb.toString();
		case "getLocationById":
			Map<String, String> l = locations.get(p.get("id"));
			return l == null ? "" : fields(location(l, lang, 0, 0), LOCATION_FIELDS);
		case "getEventsPaged":
			String from = p.getOrDefault("dateTimeFrom", "");
			LocalDate day = from.isEmpty() ? LocalDate.now() : LocalDate.parse(from, DateTimeFormatter.ofPattern("yyyy-M-d"));
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> e : events.values()) {
				if (e.get("Kategorie_ID").equals(p.get("kategorie_id")) && !LocalDate.parse(e.get("Datum")).isBefore(day) && matches(e.get("EventName"), p.get("search")))
					list.add(event(e, lang));
			}
			list.sort(Comparator.comparing((Map<String, String> e) -> e.get("Datum")).thenComparing(e -> e.get("Uhrzeit")));
			// length rows from row start on, counted from 0: 0-19, 20-39, 40-59
			int start = Integer.parseInt(p.getOrDefault("start", "0")), length = Integer.parseInt(p.getOrDefault("length", "20"));
			for (int i = start; i < start + length && i < list.size(); i++)
				row(sb, "Event", list.get(i), EVENT_FIELDS);
			return sb.toString();
		case "getEventById":
			Map<String, String> e = events.get(p.get("id"));
			return e == null ? "" : fields(event(e, lang), EVENT_FIELDS);
		case "getFavorites":
			for (String key : favorites.getOrDefault(p.get("appUserId"), new HashSet<>())) {
				String[] k = key.split(":");
				Map<String, String> r = k[0].equals("Event") ? event(events.get(k[1]), lang) : location(locations.get(k[1]), lang, 0, 0);
				Map<String, String> f = new LinkedHashMap<>();
				f.put("Favorite_ID", k[1]);
				f.put("FavoriteName", r.containsKey("EventName") ? r.get("EventName") : r.get("LocationName"));
				f.put("Detail", k[0].equals("Event") ? r.get("LocationName") : r.get("Strasse"));
				f.put("Type", k[0]);
				f.put("Bild", r.get("Bild"));
				f.put("IsPremium", r.getOrDefault("IsPremium", "false"));
				f.put("Kategorie_ID", r.get("Kategorie_ID"));
				row(sb, "Favorite", f, f.keySet().toArray(new String[0]));
			}
			return sb.toString();
		case "isFavorite":
		case "addFavorite":
		case "removeFavorite":
			String key = p.get("type") + ":" + p.get("id");
			if (!(p.get("type").equals("Event") ? events : locations).containsKey(p.get("id")))
				return "false";
			Set<String> mine = favorites.computeIfAbsent(p.get("appUserId"), u -> new HashSet<>());
			boolean ok = operation.equals("isFavorite") ? mine.contains(key) : operation.equals("addFavorite") ? mine.add(key) : mine.remove(key);
			return String.valueOf(ok);
		}
		return null;
	}

	String categoryName(String id, String lang) {
		Map<String, String> c = categories.get(id);
		if (c == null)
			return "";
		return lang.equals("en") && c.containsKey("Name_EN") ? c.get("Name_EN") : c.get("Name");
	}

	Map<String, String> location(Map<String, String> l, String lang, double lat, double lng) {
		Map<String, String> row = new LinkedHashMap<>(l);
		row.put("Kategorie", categoryName(l.get("Kategorie_ID"), lang));
		if (lat != 0 || lng != 0) {
			double km = distance(lat, lng, number(l.get("Latitude")), number(l.get("Longitude")));
			row.put("Entfernung", String.format(Locale.GERMANY, "%.1f km", km));
		}
		return row;
	}

	Map<String, String> event(Map<String, String> e, String lang) {
		Map<String, String> row = new LinkedHashMap<>(e);
		Map<String, String> place = locations.getOrDefault(e.get("Location_ID"), new HashMap<>());
		for (String f : new String[] { "LocationName", "Latitude", "Longitude" })
			row.put(f, place.get(f));
		row.put("Kategorie", categoryName(e.get("Kategorie_ID"), lang));
		row.put("Datum", e.get("Datum") + "T" + e.get("Uhrzeit") + ":00");
		return row;
	}

	static boolean matches(String text, String search) {
		return search == null || text.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
	}

	static void row(StringBuilder sb, String tag, Map<String, String> record, String[] names) {
		sb.append('<').append(tag).append('>').append(fields(record, names)).append("</").append(tag).append('>');
	}

	/** Each field an element; an empty value an empty element, a field the record lacks none. */
	static String fields(Map<String, String> record, String[] names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			if (!record.containsKey(n))
				continue;
			String v = record.get(n);
			if (v == null || v.isEmpty())
				sb.append('<').append(n).append("/>");
			else
				sb.append('<').append(n).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</").append(n).append('>');
		}
		return sb.toString();
	}

	/**
	 * Always answers status OK with one straight-line route from origin to destination: one leg
	 * and one step, timed at a fixed 5 or 30 km/h. The real directions service routes along roads,
	 * can answer other statuses such as ZERO_RESULTS, takes addresses as well as lat,lng pairs,
	 * and refuses requests without a key, which this stub never checks.
	 */
	String directions(Map<String, String> q) {
		String[] o = q.get("origin").split(","), d = q.get("destination").split(",");
		double lat1 = number(o[0]), lng1 = number(o[1]), lat2 = number(d[0]), lng2 = number(d[1]);
		double km = distance(lat1, lng1, lat2, lng2);
		// A request without a mode counts as walking here, whereas the real directions service
		// defaults to driving.
		boolean walking = !"driving".equals(q.get("mode")), en = "en".equals(q.get("language"));
		long seconds = Math.round(km / (walking ? 5 : 30) * 3600);
		String distance = km < 1 ? Math.round(km * 1000) + " m" : String.format(en ? Locale.ENGLISH : Locale.GERMANY, "%.1f km", km);
		String step = en ? (walking ? "Walk" : "Drive") + " to the <b>destination</b>" : (walking ? "Gehen Sie" : "Fahren Sie") + " zum <b>Ziel</b>";
		String points = encode(lat1, lng1, lat2, lng2).replace("\\", "\\\\");
		String dist = "{\"text\":\"" + distance + "\",\"value\":" + Math.round(km * 1000) + "}";
		String dur = "{\"text\":\"" + Math.max(1, seconds / 60) + " min\",\"value\":" + seconds + "}";
		return "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"" + points + "\"},\"legs\":[{\"distance\":" + dist + ",\"duration\":" + dur
				+ ",\"steps\":[{\"html_instructions\":\"" + step + "\",\"distance\":" + dist + ",\"duration\":" + dur + "}]}]}]}";
	}

	/** Encoded polyline of the given points (lat, lng pairs). */
	static String encode(double... coordinates) {
		StringBuilder sb = new StringBuilder();
		long[] last = new long[2];
		for (int i = 0; i < coordinates.length; i++) {
			long value = Math.round(coordinates[i] * 1E5);
			long delta = value - last[i % 2];
			last[i % 2] = value;
			delta = delta < 0 ? ~(delta << 1) : delta << 1;
			while (delta >= 0x20) {
				sb.append((char) ((0x20 | (delta & 0x1f)) + 63));
				delta >>= 5;
			}
			sb.append((char) (delta + 63));
		}
		return sb.toString();
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static double number(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.replace(',', '.'));
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
