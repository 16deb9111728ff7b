/*
 * Client calls for two attendance flows on the load-balance host. The lp paths read the LP status,
 * steps, class days and student lists and post attendance updates, while the fa paths do the same
 * for approvals. Every method sends the ctx and tk headers, and on the session-expired status it
 * notifies the global observer and returns null. Otherwise each maps the JSON body through
 * createByJson into a result variable that starts as null. The methods that put subclass in the
 * URL encode it as UTF-8 before the try, so encoding errors escape to the caller; getClassDays
 * alone also rethrows request failures.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceResponse;
import com.velsatro.vmobile.api.to.auth.LPServiceEnabledResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

public final class SchoolAttendanceApi {
    /**
     * Returns the parsed status, or null when the session expired, the body was empty, or anything
     * in the request threw.
     */
    public static LPServiceEnabledResponse isLPServiceEnabled(UserCredentials userCredentials, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        String url = String.format("%s/RESTfulServices.svc/user/lp/status?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        // Stays null unless a body arrives and parses, so every failure path below ends in the
        // same null return.
        LPServiceEnabledResponse lpServiceEnabledResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            // Expiry is decided by the status code alone, before the body is looked at, so an
            // expired reply is never parsed even if it has data.
            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                // createByJson gets the raw text and the target class; a parse failure lands in
                // the catch and leaves the result null.
                lpServiceEnabledResponse = LPServiceEnabledResponse.createByJson(jsonResponse, LPServiceEnabledResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lpServiceEnabledResponse;
    }

    /**
     * Steps for the lp attendance flow; getApprovalSteps reads the fa counterpart into the same
     * response type.
     */
    public static AttendanceStepsResponse getAttendanceSteps(UserCredentials userCredentials, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        String url = String.format("%s/RESTfulServices.svc/user/lp/attendance/steps?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        AttendanceStepsResponse attendanceStepsResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                attendanceStepsResponse = AttendanceStepsResponse.createByJson(jsonResponse, AttendanceStepsResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return attendanceStepsResponse;
    }

    /**
     * Unlike its siblings, this method rethrows after printing, so a network or parse failure
     * reaches the caller as an exception; only expiry and an empty body give null.
     */
    public static ClassDaysResponse getClassDays(UserCredentials userCredentials, UserContext ctx, String subclass) throws Exception {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // subclass is encoded before insertion, so 5 A becomes 5+A and 5/A becomes 5%2FA. A null
        // subclass throws NullPointerException here, outside the try.
        String url = String.format("%s/RESTfulServices.svc/user/lp/attendance/classdays?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                URLEncoder.encode(subclass, "UTF-8"),
                userCredentials.getPersonType());

        ClassDaysResponse classDaysResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                // Any exception from this point on is printed by the catch and then propagates.
                classDaysResponse = ClassDaysResponse.createByJson(jsonResponse, ClassDaysResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing keeps the printed stack trace and still leaves the caller to decide how
            // to react.
            throw e;
        }

        return classDaysResponse;
    }

    /**
     * Loads the students of one class event day for the given stage and subclass; a failed
     * encoding of subclass is the only checked exception that escapes.
     */
    public static StudentsAttendanceResponse getStudentsAttendance(UserCredentials userCredentials, UserContext ctx, String stage, String subclass, String classEventId, String classEventDayIndex) throws UnsupportedEncodingException {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // stage, classEventId and classEventDayIndex fill the three path segments in that order
        // and are not encoded. For example, stage 2, event 17 and day 0 give /students/2/17/0,
        // with subclass only in the query.
        String url = String.format("%s/RESTfulServices.svc/user/lp/attendance/students/%s/%s/%s?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                stage,
                classEventId,
                classEventDayIndex,
                URLEncoder.encode(subclass, "UTF-8"),
                userCredentials.getPersonType());

        StudentsAttendanceResponse studentsAttendanceResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                studentsAttendanceResponse = StudentsAttendanceResponse.createByJson(jsonResponse, StudentsAttendanceResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return studentsAttendanceResponse;
    }

    /**
     * Posts attendance changes and returns the server's reply, or null on expiry, an empty body or
     * a failure.
     */
    public static UpdateStudentAttendanceResponse updateStudentAttendance(
            UserCredentials userCredentials,
            UserContext ctx,
            String subclass,
            UpdateStudentAttendanceRequest studentsAttendance) throws UnsupportedEncodingException {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        String url = String.format("%s/RESTfulServices.svc/user/lp/attendance/update?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                URLEncoder.encode(subclass, "UTF-8"),
                userCredentials.getPersonType());

        UpdateStudentAttendanceResponse updateStudentAttendanceResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            // The body sent is whatever studentsAttendance.toString returns; a null request object
            // throws inside the try and gives null.
            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, studentsAttendance.toString());

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                updateStudentAttendanceResponse = UpdateStudentAttendanceResponse.createByJson(jsonResponse, UpdateStudentAttendanceResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateStudentAttendanceResponse;
    }

    /**
     * Posts approval changes to the fa update path and returns the parsed reply, or null on
     * expiry, an empty body or a failure.
     */
    public static UpdateStudentApprovalResponse updateStudentApproval(
            UserCredentials userCredentials,
            UserContext ctx,
            String subclass,
            UpdateStudentApprovalRequest studentsAttendance) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        // This URL has no subclass parameter, so no encoding step precedes the try and the method
        // declares no checked exception.
        String url = String.format("%s/RESTfulServices.svc/user/fa/attendance/update?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        UpdateStudentApprovalResponse updateStudentApprovalResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            // The POST body is the request object's toString text, exactly as in
            // updateStudentAttendance.
            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, studentsAttendance.toString());

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                updateStudentApprovalResponse = UpdateStudentAttendanceResponse.createByJson(jsonResponse, UpdateStudentApprovalResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateStudentApprovalResponse;
    }

    /**
     * Approval-side twin of getStudentsAttendance: the same path layout and subclass encoding,
     * under fa instead of lp, parsed into StudentsApprovalResponse.
     */
    public static StudentsApprovalResponse getStudentsApproval(UserCredentials userCredentials, UserContext ctx, String stage, String subclass, String classEventId, String classEventDayIndex) throws UnsupportedEncodingException {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        String url = String.format("%s/RESTfulServices.svc/user/fa/attendance/students/%s/%s/%s?subclass=%s&format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                stage,
                classEventId,
                classEventDayIndex,
                URLEncoder.encode(subclass, "UTF-8"),
                userCredentials.getPersonType());

        StudentsApprovalResponse studentsAttendanceResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                studentsAttendanceResponse = StudentsApprovalResponse.createByJson(jsonResponse, StudentsApprovalResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return studentsAttendanceResponse;
    }

    /**
     * Same request as getAttendanceSteps, but against the fa path; the result shares the
     * AttendanceStepsResponse type.
     */
    public static AttendanceStepsResponse getApprovalSteps(UserCredentials userCredentials, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        String url = String.format("%s/RESTfulServices.svc/user/fa/attendance/steps?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        AttendanceStepsResponse attendanceStepsResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                attendanceStepsResponse = AttendanceStepsResponse.createByJson(jsonResponse, AttendanceStepsResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return attendanceStepsResponse;
    }

    /**
     * Class days for approvals; unlike getClassDays, it takes no subclass, catches all failures
     * and returns null for them.
     */
    public static ClassDaysResponse getApprovalClassDays(UserCredentials userCredentials, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();

        String url = String.format("%s/RESTfulServices.svc/user/fa/attendance/classdays?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(),
                userCredentials.getPersonType());

        ClassDaysResponse classDaysResponse = null;

        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", userCredentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

            if (httpResponse.getCode() == Constant.Session.SESSION_EXPIRED_HTTP_CODE){
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return null;
            }

            if (httpResponse.getData() != null) {
                String jsonResponse = new String(httpResponse.getData());

                classDaysResponse = ClassDaysResponse.createByJson(jsonResponse, ClassDaysResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return classDaysResponse;
    }
}
