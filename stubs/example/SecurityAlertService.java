// Stand-in for the remote security-alert service. It keeps installations in memory, computes every
// answer from the request, and "sends" the verification mail by printing its opt-in and opt-out links.
// Run: java example.SecurityAlertService <port> [<PKCS12 keystore> <password>]; the keystore and its
// password may also come from -Dkeystore and -Dkeystore.password, and with them it serves HTTPS.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zoho.me.security.alert.common.Connector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SecurityAlertService {

	private static class Installation {
		String email;
		String digest;
		String status;
		String country;
	}

	private final Map<String, Installation> installations = new HashMap<>();
	private final String baseUrl;

	private SecurityAlertService(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static void main(String[] args) throws Exception {
		String keystore = args.length > 1 ? args[1] : System.getProperty("keystore");
		String password = args.length > 2 ? args[2] : System.getProperty("keystore.password");
		HttpServer server = start(Integer.parseInt(args[0]), keystore, password);
		System.out.println("Service stand-in listening on port " + server.getAddress().getPort());
	}

	/** Starts the service on port of this machine (0 takes a free one): HTTPS when keystore is given. */
	public static HttpServer start(int port, String keystore, String password) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer server;
		if (keystore == null) {
			server = HttpServer.create(address, 0);
		} else {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				keys.load(in, password.toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		}
		String scheme = (keystore == null) ? "http" : "https";
		SecurityAlertService service = new SecurityAlertService(scheme + "://localhost:" + server.getAddress().getPort());
		server.createContext("/", service::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		Installation installation = installations.get(query.get("ins"));
		boolean known = installation != null && installation.digest.equals(query.get("digest"));
		int code = 200;
		String answer;
		if (path.equals("/secalt")) {
			answer = register(new JSONObject(Connector.readFromStream(exchange.getRequestBody()).toString())).toString();
		} else if ((path.equals("/statuscheck") || path.equals("/optin") || path.equals("/optout")) && !known) {
			code = 404;
			answer = "Unknown installation or digest";
		} else if (path.equals("/statuscheck") && !installation.country.equals(query.get("country"))) {
			code = 404;
			answer = "Unknown country " + query.get("country");
		} else if (path.equals("/statuscheck")) {
			answer = installation.status;
		} else if (path.equals("/optin") || path.equals("/optout")) {
			installation.status = path.equals("/optin") ? "Opt-in" : "Opt-out";
			answer = "Security alerts: " + installation.status + " saved for " + installation.email;
		} else {
			code = 404;
			answer = "No such page: " + path;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject register(JSONObject request) {
		JSONObject contact = request.getJSONObject("forms").getJSONObject("contact");
		String email = contact.optString("Primary_contact_email", null);
		String id = request.optString("installationid", null);
		if (email == null) {
			return new JSONObject().put("msg", "Primary_contact_email is required");
		}
		Installation installation = (id == null) ? new Installation() : installations.get(id);
		if (installation == null) {
			return new JSONObject().put("msg", "Unknown installation " + id);
		}
		installation.country = contact.optString("Country");
		boolean isAdd = (id == null);
		if (isAdd) {
			id = newHex();
			installations.put(id, installation);
		}
		JSONObject answer = new JSONObject().put("msg", "success").put("installationid", id);
		if (!email.equalsIgnoreCase(installation.email)) {
			installation.email = email;
			installation.digest = newHex();
			installation.status = "Pending";
			String link = "?ins=" + id + "&digest=" + installation.digest;
			System.out.println("Verification mail to " + email + ":\n  opt in:  " + baseUrl + "/optin" + link
					+ "\n  opt out: " + baseUrl + "/optout" + link);
		} else if (!installation.status.equals("Pending")) {
			return answer.put("Status", "Patch");
		}
		// An add's answer carries the digest but no Status.
		return answer.put("Status", isAdd ? null : installation.status).put("digest", installation.digest);
	}

	private static String newHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : (rawQuery == null) ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], "UTF-8"), (nameValue.length > 1) ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		return params;
	}
}
