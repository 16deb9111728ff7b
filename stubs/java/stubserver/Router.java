/*
 * Part of the stand-in for the school's backend (see StubServer): sends each request to the
 * handler registered for its method and path.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes by HTTP method and path (the query string is not part of the match). A pattern segment
 * written {name} matches any one segment and is read back with Call.pathParam("name").
 * A handler ends the call with Call.json(...) or throws Router.HttpError to answer with a code.
 */
public final class Router implements HttpHandler {

	/** What an endpoint does with one request. */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	/** Thrown by a handler (or by Call.user()) to answer with the given code and JSON body. */
	public static final class HttpError extends RuntimeException {
		private final int code;
		private final JsonObject body;

		public HttpError(int code, String message) {
			super(message);
			this.code = code;
			this.body = Call.error(message);
		}

		public HttpError(int code, JsonObject body) {
			super(String.valueOf(body));
			this.code = code;
			this.body = body;
		}

		public int getCode() {
			return code;
		}

		public JsonObject getBody() {
			return body;
		}
	}

	private static final class Route {
		final String method;
		final String[] segments;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.segments = split(pattern);
			this.handler = handler;
		}

		/** Path parameters when the path fits this route, else null. */
		Map<String, String> match(String[] path) {
			if (path.length != segments.length) {
				return null;
			}
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < path.length; i++) {
				String s = segments[i];
				if (s.startsWith("{") && s.endsWith("}")) {
					params.put(s.substring(1, s.length() - 1), path[i]);
				} else if (!s.equalsIgnoreCase(path[i])) {
					return null;
				}
			}
			return params;
		}
	}

	private final Store store;
	private final List<Route> routes = new ArrayList<Route>();

	public Router(Store store) {
		this.store = store;
	}

	public void get(String pattern, Handler handler) {
		route("GET", pattern, handler);
	}

	public void post(String pattern, Handler handler) {
		route("POST", pattern, handler);
	}

	public void put(String pattern, Handler handler) {
		route("PUT", pattern, handler);
	}

	public void delete(String pattern, Handler handler) {
		route("DELETE", pattern, handler);
	}

	public synchronized void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method.toUpperCase(), pattern, handler));
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String[] path = split(exchange.getRequestURI().getRawPath());
			Route found = null;
			Map<String, String> params = null;
			boolean pathKnown = false;
			synchronized (this) {
				for (Route r : routes) {
					Map<String, String> p = r.match(path);
					if (p != null) {
						pathKnown = true;
						if (r.method.equalsIgnoreCase(exchange.getRequestMethod())) {
							found = r;
							params = p;
							break;
						}
					}
				}
			}
			Call call = new Call(exchange, params, store);
			if (found == null) {
				call.json(pathKnown ? 405 : 404, Call.error((pathKnown ? "Método não suportado: " : "Recurso não encontrado: ")
						+ exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()));
				return;
			}
			try {
				found.handler.handle(call);
			} catch (HttpError e) {
				call.json(e.getCode(), e.getBody());
			} catch (Exception e) {
				e.printStackTrace();
				call.json(500, Call.error(String.valueOf(e.getMessage())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static String[] split(String path) {
		List<String> out = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (s.length() > 0) {
				out.add(Call.decode(s));
			}
		}
		return out.toArray(new String[out.size()]);
	}
}
