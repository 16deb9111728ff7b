package com.velsatro.vmobile.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

import java.util.UUID;

/**
 * Registro do aparelho para push e entrega das mensagens recebidas ao aplicativo.
 *
 * Stand-in for the push service: the device token is made here (a random UUID kept in the
 * app's SharedPreferences) and a push reaches the app through {@link #deliverPush(String)}.
 */
public class PushHelper {

	public interface OnRegisterCallback {
		void onRegisterResult(boolean success, String deviceToken);
	}

	public interface PushHelperListener {
		void onNewPushReceived(PushMessage pushMessage);

		void onConsumedPush();
	}

	private static final String DEVICE_TOKEN = "device_token";

	private Context context;
	private Handler handler;
	private OnRegisterCallback onRegisterCallback;
	private PushHelperListener pushHelperListener;

	public PushHelper(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void setOnRegisterCallback(OnRegisterCallback onRegisterCallback) {
		this.onRegisterCallback = onRegisterCallback;
	}

	public void setPushHelperListener(PushHelperListener pushHelperListener) {
		this.pushHelperListener = pushHelperListener;
	}

	/**
	 * Obtém o token do aparelho, criando-o na primeira vez, e o entrega ao OnRegisterCallback.
	 */
	public void register() {
		String token = getRegistrationId(context);
		if (token == null) {
			token = UUID.randomUUID().toString();
			SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name), DEVICE_TOKEN, token);
		}
		if (onRegisterCallback != null) {
			onRegisterCallback.onRegisterResult(true, token);
		}
	}

	public String getToken() {
		return getRegistrationId(context);
	}

	/**
	 * Token guardado no aparelho, ou null antes do primeiro register().
	 */
	public String getRegistrationId(Context context) {
		return SharedPreferencesHelper.read(context, context.getString(R.string.shared_prefs_name), DEVICE_TOKEN, null);
	}

	/**
	 * Entrada de um push recebido (JSON de uma PushMessage): é guardado para ser aberto pela Home
	 * e passado ao PushHelperListener na thread principal.
	 */
	public void deliverPush(String pushJson) {
		final PushMessage pushMessage = PushMessage.createByJson(pushJson, PushMessage.class);
		SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name),
				Constant.SharedPreferences.PUSH_MESSAGE, pushJson);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pushHelperListener != null) {
					pushHelperListener.onNewPushReceived(pushMessage);
				}
			}
		});
	}

	/**
	 * Avisa o PushHelperListener que um push foi tratado.
	 */
	public void consumePush() {
		if (pushHelperListener != null) {
			pushHelperListener.onConsumedPush();
		}
	}
}
