/*
 * Base for the app's fragments, which are also Observers of model changes. It holds the task
 * currently running for the fragment, an optional pull-to-refresh container and the tab section
 * the fragment belongs to. finishFragment resets the task and the container after work ends.
 * Subclasses must supply back-press and update handling and may override canBack and
 * cancelCloseApp.
 */
package com.velsatro.vmobile.ui.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.util.Util;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FragmentBase extends Fragment implements Observer {
    protected AsyncTask<?, ?, ?> service;
    protected SwipeRefreshLayout swipeContainer;
    private Home.Section tabSection;

    public abstract void onBackPressed();

    public Home.Section getTabSection() {
        return tabSection;
    }

    public void setTabSection(Home.Section tabSection) {
        this.tabSection = tabSection;
    }

    /**
     * Only drops the reference to service; the task itself is not cancelled. The progress dialog
     * is hidden only while the fragment is attached, since getActivity is null otherwise.
     */
    public void finishFragment() {
        service = null;
        if (getActivity() != null) {
            ActivityBase baseActivity = (ActivityBase) getActivity();
            baseActivity.hideProgressDialog();
        }

        if(swipeContainer != null && swipeContainer.isRefreshing()){
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Builds a JSON object from name/value pairs: String values are quoted and others use toString
     * as is. For example, a="x" and b=5 give "a":"x","b":5, and the trailing comma is cut before
     * wrapping in braces. A null list returns an empty string; an empty list throws
     * StringIndexOutOfBoundsException because lastIndexOf returns -1.
     */
    protected String getParamsJson(List<Param> values) {
        String params = "";
        if (values != null) {
            for (Param param : values) {
                if (param.getValues() instanceof String) {
                    params += "\"" + param.getName() + "\":\"" + param.getValues().toString() + "\",";
                } else {
                    params += "\"" + param.getName() + "\":" + param.getValues().toString() + ",";
                }
            }

            params = String.format("{%s}", params.substring(0, params.lastIndexOf(","))); //Remove last ","
        }

        return params;
    }

    protected void buildReport(UserCredentials credentials, UserContext context, Report report, String filename) {

        ActivityBase baseActivity = (ActivityBase) getActivity();
        // Keeping the returned task in service lets finishFragment clear it when the report work
        // ends.
        service = baseActivity.buildReport(credentials, context, report, filename);
    }

    protected Boolean isNull(Object param) {
        return Util.isNull(param);
    }

    public int DefaulOperationDelay()
    {
        return 250;
    }

    public abstract void update(Observable o, Object arg);

    /**
     * The base allows back navigation and returns false from cancelCloseApp; subclasses such as
     * GeckoWebAccess override both.
     */
    public boolean canBack() {
        return true;
    }

    public boolean cancelCloseApp() {
        return false;
    }
}
