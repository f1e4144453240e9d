package ws.cysano.im.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's web servers, which can't be had here: the update pages of
 * www.appvendor.example (a redirect page whose text is the address of the version list, the version
 * list, the package files it names) and the invite-link service of invite-service.example (/i/a/s).
 * One HTTP server on loopback, started with the core stand-in as the app starts. It sets the system
 * property {@link #SETTING} to its address, which the app reads in place of those hosts.
 *
 * It answers from what it holds: the packages put with {@link #putPackage} (the newest of each app
 * and channel) and the invitations posted to it, each answered with its link between cysano_begin
 * and cysano_end.
 */
public class WebServer {
	/** The system property the app reads for the address of its web servers. */
	public static final String SETTING = "cysano.web";

	private static WebServer server;

	private final String address;
	/** Packages by app name ("cysaNo", "cysaNoVault"), then by channel. */
	private final Map<String, Map<String, Package>> packages = new LinkedHashMap<String, Map<String, Package>>();
	/** Invitations posted, by invite id: the values the inviter sent. */
	private final Map<String, Map<String, String>> invites = new HashMap<String, Map<String, String>>();

	/** One install file held. */
	private static class Package {
		String version;
		byte[] data;
	}

	/** Starts the server once, on a free port of this machine, and points the app's setting at it. */
	public static synchronized WebServer start() {
		if (server == null) {
			try {
				server = new WebServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	public static WebServer get() {
		return start();
	}

	private WebServer() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		address = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/d/", this::update);
		http.createContext("/i/a/s", this::invite);
		http.setExecutor(null);
		http.start();
		System.setProperty(SETTING, address);
	}

	/** Holds an install file of the app for a channel, if newer than the one held for it. */
	public synchronized void putPackage(String app, String channel, String version, byte[] data) {
		Map<String, Package> byChannel = packages.get(app);
		if (byChannel == null) {
			byChannel = new LinkedHashMap<String, Package>();
			packages.put(app, byChannel);
		}
		Package held = byChannel.get(channel);
		if (held == null || compareVersions(version, held.version) > 0) {
			Package p = new Package();
			p.version = version;
			p.data = data;
			byChannel.put(channel, p);
		}
	}

	/** Drops every package held. */
	public synchronized void clearPackages() {
		packages.clear();
	}

	/** The values posted for an invitation, or null if none was. */
	public synchronized Map<String, String> invite(String inviteId) {
		return invites.get(inviteId);
	}

	/** Dotted version numbers compared number by number. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The update pages: the redirect pages, the version list and the package files. */
	private void update(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("_redirect.html")) {
			reply(exchange, 200, (address + "/d/versions.json").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/d/versions.json")) {
			reply(exchange, 200, versionList().getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] data = packageFile(path.substring("/d/".length()));
			reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
		}
	}

	/** Each app held with, per channel, its newest package: channel, version, name, size, url. */
	private synchronized String versionList() {
		try {
			JSONObject list = new JSONObject();
			for (Map.Entry<String, Map<String, Package>> app : packages.entrySet()) {
				JSONArray entries = new JSONArray();
				for (Map.Entry<String, Package> channel : app.getValue().entrySet()) {
					Package p = channel.getValue();
					JSONObject entry = new JSONObject();
					entry.put("channel", channel.getKey());
					entry.put("version", p.version);
					entry.put("name", app.getKey());
					entry.put("size", p.data.length);
					entry.put("url", address + "/d/" + fileName(app.getKey(), channel.getKey(), p.version));
					entries.put(entry);
				}
				list.put(app.getKey(), entries);
			}
			return list.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String fileName(String app, String channel, String version) {
		return app + "_" + (channel.length() == 0 ? "" : channel + "_") + version + ".apk";
	}

	private synchronized byte[] packageFile(String name) {
		for (Map.Entry<String, Map<String, Package>> app : packages.entrySet()) {
			for (Map.Entry<String, Package> channel : app.getValue().entrySet()) {
				if (fileName(app.getKey(), channel.getKey(), channel.getValue().version).equals(name)) {
					return channel.getValue().data;
				}
			}
		}
		return null;
	}

	/**
	 * An invitation posted as the form field r, "kexinId:K/userId:U/inviteId:I/circleId:C/pwId:P":
	 * kept under its invite id and answered with its link, whose query k carries the same values as
	 * the app's invite link reader parses them ("userId:U*kexinId:K*inviteId:I*circleId:C*pwId:P").
	 */
	private void invite(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		Map<String, String> values = new HashMap<String, String>();
		String r = form.get("r");
		if (r != null) {
			for (String pair : r.split("/")) {
				int colon = pair.indexOf(':');
				if (colon > 0) {
					values.put(pair.substring(0, colon), pair.substring(colon + 1));
				}
			}
		}
		String[] keys = {"userId", "kexinId", "inviteId", "circleId", "pwId"};
		StringBuilder k = new StringBuilder();
		for (String key : keys) {
			if (values.get(key) == null || values.get(key).length() == 0) {
				reply(exchange, 400, new byte[0]);
				return;
			}
			k.append(k.length() == 0 ? "" : "*").append(key).append(':').append(values.get(key));
		}
		synchronized (this) {
			invites.put(values.get("inviteId"), values);
		}
		String link = address + "/i/?k=" + k;
		reply(exchange, 200, ("cysano_begin" + link + "cysano_end").getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
