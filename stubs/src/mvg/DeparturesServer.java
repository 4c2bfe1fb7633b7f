package mvg;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the departures web service www.mvg.de, which this machine can't reach: an HTTPS
 * server on 127.0.0.1:443 that answers the app's two calls from a data file of stations and their
 * lines (the system property mvg.data, stubs/data/stations.json by default), read on every
 * request; departures are computed from the current time. It answers 500 when it can't read its
 * data. The key is made by build/android.sh; the JVM that runs the app maps www.mvg.de here.
 */
public final class DeparturesServer {
	private DeparturesServer() {
	}

	/**
	 * Starts the server once per JVM; a second start finds the port taken and leaves the first.
	 */
	public static void start() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/mvg/server.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/", DeparturesServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String value = query == null || query.indexOf('=') < 0 ? ""
				: URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
		JsonArray stations;
		try (Reader reader = new FileReader(System.getProperty("mvg.data", "stubs/data/stations.json"), StandardCharsets.UTF_8)) {
			stations = Json.parse(reader).asObject().get("stations").asArray();
		} catch (IOException | RuntimeException e) {
			send(exchange, 500, "{\"error\":\"no station data\"}");
			return;
		}
		if (path.equals("/api/fahrinfo/location/queryWeb")) {
			JsonArray locations = new JsonArray();
			for (JsonValue station : stations) {
				JsonObject s = station.asObject();
				if (s.get("name").asString().toLowerCase().contains(value.toLowerCase())) {
					locations.add(new JsonObject().add("name", s.get("name")).add("latitude", s.get("latitude"))
							.add("longitude", s.get("longitude")).add("id", s.get("id")));
				}
			}
			send(exchange, 200, new JsonObject().add("locations", locations).toString());
		} else if (path.equals("/api/fib/v2/departure")) {
			for (JsonValue station : stations) {
				if (station.asObject().get("id").asString().equalsIgnoreCase(value)) {
					send(exchange, 200, departures(station.asObject().get("lines").asArray()).toString());
					return;
				}
			}
			send(exchange, 404, "{\"error\":\"unknown station\"}");
		} else {
			send(exchange, 404, "{\"error\":\"unknown call\"}");
		}
	}

	/**
	 * The next three departures of each line, on the minutes of the hour that are multiples of the
	 * line's interval.
	 */
	private static JsonArray departures(JsonArray lines) {
		JsonArray departures = new JsonArray();
		long now = System.currentTimeMillis();
		for (JsonValue value : lines) {
			JsonObject line = value.asObject();
			long every = line.getInt("every", 10) * 60000L;
			for (long time = now - now % every + every, n = 0; n < 3; time += every, n++) {
				departures.add(new JsonObject().add("destination", line.get("destination"))
						.add("plannedDepartureTime", time).add("delayInMinutes", line.getInt("delay", 0))
						.add("transportType", line.get("transportType")).add("label", line.get("label"))
						.add("platform", line.get("platform")));
			}
		}
		return departures;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
