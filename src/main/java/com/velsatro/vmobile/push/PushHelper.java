package com.velsatro.vmobile.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;
import com.velsatro.vmobile.ui.Splash;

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

	/**
	 * Key of the device token. register() and getRegistrationId must use this key and the same
	 * prefs file name.
	 */
	private static final String DEVICE_TOKEN = "device_token";
	private static final String CHANNEL_ID = "push";
	/**
	 * One fixed id: a new push replaces the notification already shown, and consumePush cancels
	 * whichever one is showing.
	 */
	private static final int NOTIFICATION_ID = 1;

	private Context context;
	private OnRegisterCallback onRegisterCallback;
	private PushHelperListener pushHelperListener;

	public PushHelper(Context context) {
		this.context = context;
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
		// Only the first call creates a token. Later calls reuse the stored one, so it stays the
		// same as long as the app's data is kept.
		if (token == null) {
			token = UUID.randomUUID().toString();
			SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name), DEVICE_TOKEN, token);
		}
		if (onRegisterCallback != null) {
			// Always reports success, because the token comes from local storage.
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
	 * Entrada de um push recebido (JSON de uma PushMessage): é guardado para ser aberto pela Home,
	 * exibido como notificação do sistema (que abre a Splash para processá-lo) e passado ao
	 * PushHelperListener na thread principal.
	 */
	public void deliverPush(String pushJson) {
		final PushMessage pushMessage = PushMessage.createByJson(pushJson, PushMessage.class);
		// Only the latest push is kept: a new one overwrites the stored JSON.
		SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name),
				Constant.SharedPreferences.PUSH_MESSAGE, pushJson);
		showNotification(pushMessage);
		// Posted to the main thread, so the listener may touch views even when this is called from
		// a background thread.
		VMApplication.applicationHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pushHelperListener != null) {
					pushHelperListener.onNewPushReceived(pushMessage);
				}
			}
		});
	}

	/**
	 * Avisa o PushHelperListener que um push foi tratado e retira a sua notificação.
	 */
	public void consumePush() {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		if (pushHelperListener != null) {
			pushHelperListener.onConsumedPush();
		}
	}

	private void showNotification(PushMessage pushMessage) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O. Creating the same channel id on every push does not
		// add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, Splash.class);
		intent.putExtra(Constant.ItentParams.SHOULD_PROCESS_NOTIFICATION, true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each push.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ico_avisos)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(pushMessage.getAlert())
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build());
	}
}
