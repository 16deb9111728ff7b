/*
 * Part of the stand-in for the school's backend (see StubServer): one area of its endpoints.
 */
package stubserver;

/**
 * An area of the backend (authentication, contexts, notifications, ...). StubServer calls
 * register once per server; the area adds its routes there and keeps its state in the router's
 * Store.
 */
public interface Endpoints {
	void register(Router router);
}
