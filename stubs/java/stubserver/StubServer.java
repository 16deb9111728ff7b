/*
 * Stand-in for the school's backend: a small HTTP server that answers the app's calls (the WCF
 * services RESTfulServices.svc, vpnservice.svc, VTKTicketServices.svc and the /api/... host) from
 * in-memory state seeded from /stubserver/seed.json. The app reaches it at http://localhost:8088.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

	public static final int DEFAULT_PORT = 8088;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private StubServer(HttpServer server, ExecutorService executor, Store store) {
		this.server = server;
		this.executor = executor;
		this.store = store;
	}

	/** The endpoint areas; a new area is one more entry here. */
	private static Endpoints[] areas() {
		return new Endpoints[] {
				new AuthEndpoints(),
				new ContextEndpoints(),
				new NotificationEndpoints(),
				new ReportEndpoints(), new SchoolEndpoints(),
				new FeedEndpoints(), new ChatEndpoints(),
				new TicketEndpoints(),
				new TeachingEndpoints(),
				new LibraryEndpoints(),
				new ProfileEndpoints(), new SurveyEndpoints(), new TrackingEndpoints(), new PartnerAuthEndpoints(), new WebPageEndpoints(),
		};
	}

	/** Starts a server with a fresh store on 127.0.0.1:port (0 picks a free port, see getPort). */
	public static StubServer start(int port) throws IOException {
		Store store = Store.load();
		Router router = new Router(store);
		for (Endpoints area : areas()) {
			area.register(router);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", router);
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
		return new StubServer(server, executor, store);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The in-memory state, for a test that needs more of it than the seed holds. */
	public Store store() {
		return store;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StubServer s = start(port);
		System.out.println("Stub server listening on http://localhost:" + s.getPort());
	}
}
