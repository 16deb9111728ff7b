/*
 * Part of the stand-in for the school's backend (see StubServer): the push notification service
 * (vpnservice.svc).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST /vpnservice.svc/setdevicetoken   headers tk, ctx; body SetDeviceTokenRequest
 * {BundleId, Enabled, OS, TokenId, UserIdentifier, UserIdentifierType}: Enabled true registers the
 * device token for the signed-in profile, false removes it.
 */
public final class NotificationEndpoints implements Endpoints {

	@Override
	public void register(Router router) {
		router.post("/vpnservice.svc/setdevicetoken", new Router.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				setDeviceToken(call);
			}
		});
	}

	private void setDeviceToken(Call call) throws Exception {
		Store.User user = call.user();
		JsonObject request = call.bodyJson();
		String tokenId = Store.string(request, "TokenId");
		if (tokenId == null || tokenId.length() == 0) {
			call.json(400, Call.error("TokenId não informado."));
			return;
		}
		JsonElement enabled = request.get("Enabled");
		if (enabled == null || enabled.isJsonNull() || enabled.getAsBoolean()) {
			call.store().registerDevice(user, request);
		} else if (!call.store().unregisterDevice(user, tokenId, Store.string(request, "BundleId"))) {
			call.json(404, Call.error("Aparelho não registrado para este usuário."));
			return;
		}
		call.json(200, Call.ok());
	}
}
