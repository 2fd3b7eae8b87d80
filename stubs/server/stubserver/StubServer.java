package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's own server, which can't be had: a JDK HTTP server on 127.0.0.1 that the
 * app reaches as its HTTP proxy (http_proxy for the native library, http.proxyHost for Java), so
 * every host name of the code lands here and is routed by path. The answers come from Store.
 */
public class StubServer {

	/** What a handler gets: the request's parts and the path segments after its prefix. */
	public static class Request {
		public String method;
		public String path;
		public String query;
		public String body;
		public byte[] bytes;
		public String token;
		public String[] args;
	}

	/** A refusal with its HTTP status; the app sees the text as the error text. */
	public static class Refused extends RuntimeException {
		final int status;

		public Refused(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	interface Handler {
		Object handle(Request request) throws Exception;
	}

	private static class Route {
		final String method;
		final String prefix;
		final Handler handler;

		Route(String method, String prefix, Handler handler) {
			this.method = method;
			this.prefix = prefix;
			this.handler = handler;
		}
	}

	public Store store;
	/** Each request as "METHOD path", then its JSON body and " token=" with its token when it has them. */
	public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<String>());
	/** Path prefixes that answer 503, as an unreachable server would; tests set them. */
	public final List<String> down = java.util.Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private final List<Route> routes = new ArrayList<Route>();

	public StubServer(int port, Store store) throws IOException {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		store.routes(this);
	}

	/** The server on the port of the setting stub.port (18089 when unset), seeded from the data file. */
	public static StubServer start() throws Exception {
		StubServer stub = new StubServer(Integer.getInteger("stub.port", 18089), Store.seeded());
		stub.server.start();
		return stub;
	}

	/** Runs the server alone until the process is stopped. */
	public static void main(String[] args) throws Exception {
		StubServer stub = start();
		System.out.println("server replacement on 127.0.0.1:" + stub.server.getAddress().getPort());
	}

	/** Starts again from the data file, as a new server would. */
	public synchronized void reset() throws Exception {
		log.clear();
		down.clear();
		Store fresh = Store.seeded();
		synchronized (store) {
			routes.clear();
			store = fresh;
			store.routes(this);
		}
	}

	public void stop() {
		server.stop(0);
	}

	void get(String prefix, Handler handler) {
		routes.add(new Route("GET", prefix, handler));
	}

	void post(String prefix, Handler handler) {
		routes.add(new Route("POST", prefix, handler));
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		// A proxy-form request line keeps the host; the raw path holds the UTF-8 bytes that the
		// client sent as they are, read here as Latin-1.
		String raw = exchange.getRequestURI().getRawPath();
		request.path = decode(new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		request.query = exchange.getRequestURI().getRawQuery();
		request.bytes = readAll(exchange.getRequestBody());
		request.body = new String(request.bytes, StandardCharsets.UTF_8);
		request.token = cookie(exchange.getRequestHeaders().getFirst("Cookie"), "loldk_app_token");
		log.add(request.method + " " + request.path + (request.body.startsWith("[") || request.body.startsWith("{") ? " " + request.body : "")
				+ (request.token != null ? " token=" + request.token : ""));
		int status = 200;
		byte[] answer;
		String type = "application/json; charset=utf-8";
		try {
			Object result = dispatch(request);
			if (result instanceof byte[]) {
				answer = (byte[]) result;
				type = request.path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				answer = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused refused) {
			status = refused.status;
			answer = refused.getMessage().getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		} catch (Exception e) {
			status = 400;
			answer = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private Object dispatch(Request request) throws Exception {
		for (String prefix : down.toArray(new String[0])) {
			if (request.path.startsWith(prefix)) {
				throw new Refused(503, "service unavailable");
			}
		}
		synchronized (store) {
			return dispatchLocked(request);
		}
	}

	private Object dispatchLocked(Request request) throws Exception {
		Route best = null;
		for (Route route : routes) {
			if (route.method.equals(request.method) && request.path.startsWith(route.prefix)
					&& (best == null || route.prefix.length() > best.prefix.length())) {
				best = route;
			}
		}
		if (best == null) {
			throw new Refused(404, "no such page: " + request.path);
		}
		String rest = request.path.substring(best.prefix.length());
		List<String> args = new ArrayList<String>();
		for (String part : rest.split("/")) {
			if (part.length() > 0) {
				args.add(part);
			}
		}
		request.args = args.toArray(new String[0]);
		return best.handler.handle(request);
	}

	private static String decode(String path) {
		if (path.indexOf('%') < 0) {
			return path;
		}
		return java.net.URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String cookie(String header, String name) {
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals(name)) {
				return pair[1];
			}
		}
		return null;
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
}
