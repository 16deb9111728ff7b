/*
 * Part of the stand-in for the school's backend (see StubServer): the educational contexts of the
 * signed-in user.
 */
package stubserver;

import com.google.gson.JsonObject;

/**
 * GET /RESTfulServices.svc/user/context?format=json&l=TYPE   header tk
 * Answers a ContextResponse: {Success, Error, Warning, UserName, Contexts: [EducationalContext]}.
 */
public final class ContextEndpoints implements Endpoints {

	@Override
	public void register(Router router) {
		router.get("/RESTfulServices.svc/user/context", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				Store.User user = call.user();
				JsonObject result = new JsonObject();
				synchronized (call.store()) {
					result.add("Contexts", user.getContexts().deepCopy());
				}
				result.addProperty("Success", true);
				result.addProperty("UserName", user.getName());
				if (result.getAsJsonArray("Contexts").size() == 0) {
					result.addProperty("Warning", "Nenhum contexto educacional ativo para este usuário.");
				}
				call.json(200, result);
			}
		});
	}
}
