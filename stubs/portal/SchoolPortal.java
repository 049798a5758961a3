/*
 * Stand-in for the school portal: the web services that the app's WebServiceClient calls under
 * Constants.XAVIER_URL, and the pages that it opens. An HTTP server on loopback, serving under
 * /portal/, its accounts given as name:password.
 *
 * Run: SchoolPortal PORT name:password [name:password ...]
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolPortal implements HttpHandler {

	public static final String SESSION_NAME = "SESSportal";
	private static final String ROOT = "/portal/";

	private final Gson gson = new Gson();
	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> uids = new HashMap<String, String>();

	/**
	 * Open sessions: session id to user name.
	 */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	/**
	 * Registered push device tokens, each with the uid of the user who sent it ("0" for none).
	 */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	public SchoolPortal(int port, String... accounts) throws IOException {
		for (String account : accounts) {
			String[] nameAndPassword = account.split(":", 2);
			passwords.put(nameAndPassword[0], nameAndPassword[1]);
			uids.put(nameAndPassword[0], String.valueOf(uids.size() + 1));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		SchoolPortal portal = new SchoolPortal(Integer.parseInt(args[0]),
				Arrays.copyOfRange(args, 1, args.length));
		System.out.println("School portal stand-in at " + portal.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		String method = exchange.getRequestMethod();
		String sessionId = sessionIdOf(exchange);
		String user = sessionId == null ? null : sessions.get(sessionId);

		if (method.equals("GET") && path.equals("services/session/token")) {
			send(exchange, 200, "text/plain", newId() + "\n");

		} else if (method.equals("POST") && path.equals("ws/user/login")) {
			JsonObject body = bodyOf(exchange);
			String name = stringOf(body, "username");
			String password = passwords.get(name);
			if (password == null || !password.equals(stringOf(body, "password"))) {
				sendJson(exchange, 401, Collections.singletonList("Wrong username or password."));
				return;
			}
			String newSessionId = newId();
			sessions.put(newSessionId, name);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("sessid", newSessionId);
			answer.put("session_name", SESSION_NAME);
			answer.put("token", newId());
			answer.put("user", userJson(name));
			sendJson(exchange, 200, answer);

		} else if (method.equals("POST") && path.equals("ws/system/connect")) {
			sendJson(exchange, 200, Collections.singletonMap("user", userJson(user)));

		} else if (method.equals("POST") && path.equals("ws/user/logout")) {
			if (user == null) {
				sendJson(exchange, 406, Collections.singletonList("User is not logged in."));
				return;
			}
			sessions.remove(sessionId);
			sendJson(exchange, 200, Collections.singletonList(true));

		} else if (method.equals("POST") && path.equals("ws/push_notifications")) {
			String token = stringOf(bodyOf(exchange), "token");
			if (token == null) {
				sendJson(exchange, 400, Collections.singletonList("Missing required argument token"));
				return;
			}
			devices.put(token, uidOf(user));
			sendJson(exchange, 200, Collections.singletonList(true));

		} else if (method.equals("GET")) {
			String html = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1>"
					+ (user == null ? "" : "<p>Logged in as " + user + "</p>") + "</body></html>";
			send(exchange, 200, "text/html", html);

		} else {
			sendJson(exchange, 404, Collections.singletonList("Could not find the controller."));
		}
	}

	/**
	 * The account's uid, or "0" for no user.
	 */
	private String uidOf(String name) {
		return name == null ? "0" : uids.get(name);
	}

	private Map<String, String> userJson(String name) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("uid", uidOf(name));
		if (name != null) {
			user.put("name", name);
		}
		return user;
	}

	/**
	 * The session id that the Cookie header gives under SESSION_NAME, or null.
	 */
	private static String sessionIdOf(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] nameAndValue = cookie.trim().split("=", 2);
				if (nameAndValue.length == 2 && nameAndValue[0].equals(SESSION_NAME)) {
					return nameAndValue[1];
				}
			}
		}
		return null;
	}

	private static JsonObject bodyOf(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			return JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String stringOf(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
		send(exchange, status, "application/json", gson.toJson(answer));
	}

	private static void send(HttpExchange exchange, int status, String type, String text)
			throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
