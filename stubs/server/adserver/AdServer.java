// Stand-in for the ad network's server (an ad service, not rebuilt here): an HTTP server on loopback.
// It answers each request path with the body that its data files (data/answers/<path>) or the test
// that started it give, checks the app id and key on /validate against data/settings.properties, and
// records every request it gets.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class AdServer {
	/** The port of the server that the app's manifest names (meta-data AD_SERVER). */
	public static final int PORT = 8765;
	private static final File DATA = new File(System.getProperty("adserver.data", "stubs/server/data"));
	private static AdServer running;

	private final HttpServer http;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Answer> answers = new HashMap<>();
	private Answer others;

	/** One request as the server got it: method, path and its query and form parameters. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private static final class Answer {
		final int status;
		final byte[] body;

		Answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	private AdServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once for this process, and clears what earlier users gave and recorded. */
	public static synchronized AdServer start() throws IOException {
		if (running == null) {
			running = new AdServer();
		}
		running.reset();
		return running;
	}

	public synchronized void reset() {
		requests.clear();
		answers.clear();
		others = null;
	}

	public String url(String path) {
		return "http://localhost:" + PORT + path;
	}

	/** Answers path with this body (200) instead of its data file. */
	public synchronized void answer(String path, String body) {
		answer(path, 200, body);
	}

	public synchronized void answer(String path, int status, String body) {
		answers.put(path, new Answer(status, body.getBytes(StandardCharsets.UTF_8)));
	}

	/** Answers every path that has neither a given answer nor a data file. */
	public synchronized void answerOthers(String body) {
		others = new Answer(200, body.getBytes(StandardCharsets.UTF_8));
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public List<Request> requests(String path) {
		List<Request> found = new ArrayList<>();
		for (Request request : requests()) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		requests.add(new Request(exchange.getRequestMethod(), path, params));
		Answer answer = path.equals("/validate") ? validate(params) : find(path);
		byte[] body = answer.body;
		if (body.length > 0 && !path.startsWith("/media/")) {
			body = new String(body, StandardCharsets.UTF_8).replace("${server}", url(""))
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Answer find(String path) throws IOException {
		Answer answer = answers.get(path);
		if (answer != null) {
			return answer;
		}
		File file = new File(new File(DATA, "answers"), path);
		if (file.isFile()) {
			return new Answer(200, Files.readAllBytes(file.toPath()));
		}
		return others != null ? others : new Answer(404, new byte[0]);
	}

	private Answer validate(Map<String, String> params) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(DATA, "settings.properties"))) {
			settings.load(in);
		}
		String key = settings.getProperty("app." + params.get("appid"));
		boolean valid = key != null && key.equals(params.get("apikey"));
		String body = valid ? "{\"valid\":true}" : "{\"valid\":false,\"message\":\"Invalid app id or api key\"}";
		return new Answer(200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void parse(String encoded, Map<String, String> params) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
