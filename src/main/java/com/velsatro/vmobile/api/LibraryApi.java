/*
 * Wraps the library endpoints of the API host as static calls. Each call builds a URL that ends in
 * an l query parameter taken from the user's person type, attaches the same three headers, sends a
 * GET or POST through HttpHelper and wraps the JSON body in a response type. On an expired session
 * each call notifies the application's global observer and returns null. It also returns null when
 * the body is missing or any exception is thrown, so callers must null-check. Several calls also
 * hand the parsed response to the observer when the server answers with the
 * additional-authentication code.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryArgsResponse;
import com.velsatro.vmobile.api.to.library.LibraryBookingResponse;
import com.velsatro.vmobile.api.to.library.LibraryBorrowResponse;
import com.velsatro.vmobile.api.to.library.LibraryCopiesResponse;
import com.velsatro.vmobile.api.to.library.LibraryHistoryResponse;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class LibraryApi {

	/**
	 * Fetches the search argument set. The response is marked successful only on HTTP 200, so a
	 * non-200 reply that still carries a JSON body comes back as an unsuccessful object rather
	 * than null.
	 */
	public static LibraryArgsResponse getSearchArgs(UserCredentials uc, UserContext uCtx) {
		LibraryArgsResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// With person type P, the URL is the configured API host followed by
		// /api/library/args?l=P, with the type inserted as is.
		String url = String.format("%s/api/library/args?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			// ctx carries the user context's string form and tk the session token; every call in
			// this class sends these same three headers.
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			// The expiry check runs before the body is read, so an expired session yields null
			// even if the server sent a body, and the global observer is notified instead.
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				// new String decodes with the platform default charset, and the JSONObject
				// constructor throws on a body that is not a JSON object, which the catch below
				// turns into a null return.
				String json = new String( res.getData());
				response = new LibraryArgsResponse(new JSONObject(json));
				if( res.getCode() == 200) {
					response.setSuccess(true);
				}
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		// Reached after a caught network, decoding or JSON error, or when the reply had no body.
		return null;
	}

	/**
	 * Fetches the user's loans. Besides the success flag, the not-found flag is set from a 404
	 * reply, so a 404 with a body returns success false and notFoundResults true.
	 */
	public static LibraryBorrowResponse getMyBorrows(UserCredentials uc, UserContext uCtx) {
		LibraryBorrowResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/loans?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryBorrowResponse(new JSONObject(json));
				// For the additional-authentication code the response is flagged both successful
				// and not-found before it goes to the observer, and it is returned without the 200
				// and 404 checks below.
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE)
				{
					response.setSuccess(true);
					response.setNotFoundResults(true);
					// additional authentication is required
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
					return response;
				}
				if( res.getCode() == 200)
					response.setSuccess(true);
				// Example: 200 gives success true and notFound false; 404 gives success false and
				// notFound true; any other code with a body leaves both false.
				response.setNotFoundResults(res.getCode() == 404);
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the same flow as getMyBorrows for bookings, except that the observer receives the
	 * response before its success and not-found flags are set.
	 */
	public static LibraryBookingResponse getMyBooking(UserCredentials uc, UserContext uCtx) {
		LibraryBookingResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/bookings?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryBookingResponse(new JSONObject(json));
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE)
				{
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
					response.setSuccess(true);
					response.setNotFoundResults(true);
					return response;
				}
				if( res.getCode() == 200)
					response.setSuccess(true);
				response.setNotFoundResults(res.getCode() == 404);
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the search request's string form as the body. The page is always 1 because a literal
	 * is passed to the format, giving /api/library/search?page=1&l=P. The success flag is never
	 * set here and no additional-authentication check is made.
	 */
	public static LibrarySearchResponse doSearch(UserCredentials uc, UserContext uCtx, LibrarySearchRequest lsr) {
		LibrarySearchResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/search?page=%s&l=%s", VMApplication
				.getInstance().getApiHost(), 1, uc.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, lsr.toString());
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibrarySearchResponse(new JSONObject(json));
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lists saved searches. Unlike the loan and booking calls it has no not-found flag, and in the
	 * additional-authentication case the response is flagged successful only after the observer is
	 * notified.
	 */
	public static LibraryHistoryResponse getMyHistory(UserCredentials uc, UserContext uCtx) {
		LibraryHistoryResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/search/history?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryHistoryResponse(new JSONObject(json));
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE)
				{
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
					response.setSuccess(true);
					return response;
				}
				if( res.getCode() == 200)
					response.setSuccess(true);
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Re-runs a saved search by id, which becomes the path segment after /search/history/. The
	 * response goes to the observer on the additional-authentication code, but its success flag is
	 * not set for any status.
	 */
	public static LibrarySearchResponse doSearchHistory(UserCredentials uc, UserContext uCtx, String id) 
	{
		LibrarySearchResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/search/history/%s?l=%s", VMApplication
				.getInstance().getApiHost(), id, uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.GET,
												headers, null);
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibrarySearchResponse(new JSONObject(json));
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE) {
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
				}
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks for the copies of a title with a hand-built POST body. JSONObject.quote wraps the id in
	 * quotes and escapes the characters that need it, so id abc gives {"TitleId":"abc"}.
	 */
	public static LibraryCopiesResponse getBookInfo(UserCredentials uc, UserContext uCtx, String id) 
	{
		LibraryCopiesResponse response = null;
		Hashtable headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/copies?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, "{\"TitleId\":" + JSONObject.quote(id) + "}");
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryCopiesResponse(new JSONObject(json));
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE) {
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
				}
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the id under the key LoandId to /loans/renew. The status code is passed into the
	 * LibraryResponse constructor rather than being turned into a success flag here.
	 */
	public static LibraryResponse doBorrow(UserCredentials uc, UserContext uCtx, String id) 
	{
		LibraryResponse response = null;
		Hashtable headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/loans/renew?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, "{\"LoandId\":" + JSONObject.quote(id) + "}");
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryResponse(new JSONObject(json), res.getCode());
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE) {
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
				}
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts a title id to /copies/catch, in the same body shape as getBookInfo, and hands the
	 * status code to LibraryResponse.
	 */
	public static LibraryResponse doBooking(UserCredentials uc, UserContext uCtx, String id) 
	{
		LibraryResponse response = null;
		Hashtable headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/copies/catch?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, "{\"TitleId\":" + JSONObject.quote(id) + "}");
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryResponse(new JSONObject(json), res.getCode());
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE) {
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
				}
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the booking id under BookingId to /bookings/cancel. As in the other POST actions, null
	 * means an expired session, a missing body or a caught exception.
	 */
	public static LibraryResponse doCancelBooking(UserCredentials uc, UserContext uCtx, String id) 
	{
		LibraryResponse response = null;
		Hashtable headers = new Hashtable<String, String>();
		String url = String.format("%s/api/library/bookings/cancel?l=%s", VMApplication
				.getInstance().getApiHost(), uc.getPersonType());
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", uCtx.toString());
			headers.put("tk", uc.getToken());
			HttpHelper.Response res = HttpHelper.request(url, HttpHelper.RequestMethod.POST,
												headers, "{\"BookingId\":" + JSONObject.quote(id) + "}");
			if( res.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return null;
			}
			if( res.getData() != null) {
				String json = new String( res.getData());
				response = new LibraryResponse(new JSONObject(json), res.getCode());
				if( res.getCode() == Constant.Session.ADDITIONAL_AUTH_REQUIRED_CODE) {
					VMApplication.getInstance().getGlobalObserver().notifyAdditionalAuth(response);
				}
				return response;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
