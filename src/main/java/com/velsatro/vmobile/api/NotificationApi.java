/*
 * Calls the push-notification service on the load-balance host rather than the API host, one
 * static method per endpoint, each sending the ctx and tk headers. Each method creates a default
 * response object first, so an expired session, which is also reported to the global observer,
 * still returns a non-null, unsuccessful object. A caught exception records its message on the
 * current response through setError. On HTTP 200 the methods mark the response successful (for
 * myDevice, only when a body is present). On other codes the body is parsed with createByJson,
 * which replaces the default object.
 */
package com.velsatro.vmobile.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.DeleteNotificationResponse;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationResponse;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenRequest;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenResponse;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

public final class NotificationApi {
	
	/**
	 * On 200 the body is ignored and only the success flag is set. A non-200 reply without a body
	 * returns the default unsuccessful response with no error message.
	 */
	public static SetDeviceTokenResponse setDeviceToken(UserCredentials uc, UserContext uCtx, SetDeviceTokenRequest sdtr)
	{
		SetDeviceTokenResponse response = new SetDeviceTokenResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/setdevicetoken", VMApplication
				.getInstance().getLoadBalanceHost());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, sdtr.toString());
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}

			if( res.getCode() == 200)
				response.setSuccess(true);
			else if( res.getData() != null) {
				response = SetDeviceTokenResponse.createByJson(new String( res.getData()), SetDeviceTokenResponse.class);
			}
		}
		catch( Exception e)
		{
			response.setError(e.getMessage());
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the update request's string form. A 200 reply only sets the success flag; any other
	 * reply is parsed from its body into a new response object.
	 */
	public static UpdateDeviceResponse updatedevice(UserCredentials uc, UserContext uCtx, UpdateDeviceRequest udr) 
	{
		UpdateDeviceResponse response = new UpdateDeviceResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/updatedevice", VMApplication
				.getInstance().getLoadBalanceHost());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, udr.toString());
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}

			if( res.getCode() == 200)
				response.setSuccess(true);
			else {
				response = UpdateDeviceResponse.createByJson(new String( res.getData()), UpdateDeviceResponse.class);
			}
		}
		catch( Exception e)
		{
			response.setError(e.getMessage());
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Looks up this device's registration through the query string, where bundle, device token,
	 * login and person type fill the four placeholders in that order. No content-type header is
	 * sent because the GET carries no body.
	 */
	public static MyDeviceResponse myDevice(UserCredentials uc, UserContext uCtx, String bundle, String deviceToken)
	{
		MyDeviceResponse response = new MyDeviceResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/mydevice?bundle=%s&token=%s&user=%s&ltype=%s", 
							VMApplication.getInstance().getLoadBalanceHost(), 
							bundle, 
							deviceToken,
							uc.getLogin(),
							uc.getPersonType()
								);
		try {
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			// A 200 body is decoded as UTF-8 and then flagged successful. The else branch decodes
			// with the platform default charset and does not set success here.
			if( res.getCode() == 200 && res.getData() != null) {
				response = MyDeviceResponse.createByJson(new String( res.getData(), "UTF-8"), MyDeviceResponse.class);
				response.setSuccess(true);
			}
			else {
				response = MyDeviceResponse.createByJson(new String( res.getData()), MyDeviceResponse.class);
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
			response.setError(e.getMessage());
		}
		return response;
	}

	/**
	 * Fetches the messages for a device token and user. Unlike the error replies, a 200 body is
	 * read as a JSON array rather than an object.
	 */
	public static MyMessagesResponse myMessages(UserCredentials uc, UserContext uCtx, String deviceToken)
	{
		MyMessagesResponse response = new MyMessagesResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/mymessages?token=%s&user=%s&ltype=%s", 
							VMApplication.getInstance().getLoadBalanceHost(), 
							deviceToken,
							uc.getLogin(),
							uc.getPersonType()
								);
		try {
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if( res.getCode() == 200) {
				String json = new String( res.getData(), "UTF-8");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic List<PushMessage> type at run
				// time, which Gson needs in order to build PushMessage elements instead of generic
				// maps.
				Type listType = new TypeToken<List<PushMessage>>(){}.getType();
				// Gson returns null for an empty body, in which case the messages list is set to
				// null while success is still true.
				List<PushMessage> list = gson.fromJson(json, listType);
				response.setSuccess(true);
				response.setMessages(list);
			}
			else {
				response = MyMessagesResponse.createByJson(new String( res.getData()), MyMessagesResponse.class);
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
			response.setError(e.getMessage());
		}
		return response;
	}

	/**
	 * Posts the message's string form to the deletenotification endpoint. A 200 reply sets success
	 * only; any other code replaces the response with one parsed from the body.
	 */
	public static DeleteNotificationResponse deleteNotification(UserCredentials uc, UserContext uCtx, PushMessage message)
	{
		DeleteNotificationResponse response = new DeleteNotificationResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/deletenotification", VMApplication
				.getInstance().getLoadBalanceHost());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, message.toString());
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if( res.getCode() == 200)
				response.setSuccess(true);
			else {
				response = DeleteNotificationResponse.createByJson(new String( res.getData()), DeleteNotificationResponse.class);
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
			response.setError(e.getMessage());
		}
		return response;
	}

	/**
	 * Uses the same request and reply handling as deleteNotification, but sends to the
	 * setnotificationread endpoint.
	 */
	public static SetNotificationReadResponse setNotificationRead(UserCredentials uc, UserContext uCtx, PushMessage message)
	{
		SetNotificationReadResponse response = new SetNotificationReadResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/setnotificationread", VMApplication
				.getInstance().getLoadBalanceHost());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, message.toString());
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if( res.getCode() == 200)
				response.setSuccess(true);
			else {
				response = SetNotificationReadResponse.createByJson(new String( res.getData()), SetNotificationReadResponse.class);
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
			response.setError(e.getMessage());
		}
		return response;
	}
	
	/**
	 * Posts a class notification request and, unlike the other calls, parses the body on both 200
	 * and other codes. The caller therefore gets the server's result fields either way, and
	 * success is set only after a 200 parse.
	 */
	public static SchoolClassNotificationResponse notifySchoolClass(UserCredentials uc, UserContext uCtx, SchoolClassNotificationRequest request)
	{
		SchoolClassNotificationResponse response = new SchoolClassNotificationResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/vpnservice.svc/notifyclass", VMApplication
				.getInstance().getLoadBalanceHost());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, request.toString(), 600000);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if( res.getCode() == 200) {
				response = SchoolClassNotificationResponse.createByJson(new String( res.getData()), SchoolClassNotificationResponse.class);
				response.setSuccess(true);
			}
			else {
				response = SchoolClassNotificationResponse.createByJson(new String( res.getData()), SchoolClassNotificationResponse.class);
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
			response.setError(e.getMessage());
		}
		return response;
	}
}
