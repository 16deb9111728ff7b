/*
 * Shows a web page inside an embedded WebView, choosing what to load from an access type passed in
 * through the fragment arguments. newInstance packs that type into boolean argument flags, and
 * onCreateView reads them back. It then sets up the WebView, file downloads and fullscreen video,
 * and walks an if/else chain in which the first true flag decides how the page is reached.
 * Depending on that flag it loads a URL, posts credentials or a token, or starts an asynchronous
 * authentication task whose callback loads the result. InsideWebViewClient and the chrome client
 * share the progress bar, and the back and lifecycle overrides rely on the webView and
 * webChromeClient fields that onCreateView assigns.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.DoAuthenticateMinhaBibliotecaTask;
import com.velsatro.vmobile.api.task.auth.DoAuthenticateStudeoTask;
import com.velsatro.vmobile.api.task.auth.DoAuthenticateTimelineTask;
import com.velsatro.vmobile.api.to.auth.AuthMinhaBibliotecaResponse;
import com.velsatro.vmobile.api.to.auth.AuthStudeoResponse;
import com.velsatro.vmobile.api.to.auth.AuthTimelineResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.SysParameters;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.VideoEnabledWebChromeClient;
import com.velsatro.vmobile.ui.widget.VideoEnabledWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.http.util.EncodingUtils;

/**
 * Overrides the FragmentBase hooks cancelCloseApp, canBack, onBackPressed and update, and forwards
 * pause, resume and stop to the WebView.
 */
public class ExternalWebAccess1 extends FragmentBase {
    /**
     * Mode flags restored from the arguments in onCreateView; newInstance sets at most one of
     * these nine to true, and when none is true onCreateView falls through to posting the session
     * token to the LMS URL.
     */
    private boolean isLibraryWebEnabled = false;
    private boolean isLibraryPearsonEnabled = false;
    private boolean isCustomSurvey = false;
    private boolean isContactUs = false;
    private boolean isUnifaaCareersWeb = false;
    private boolean isUnifaaEventsWeb = false;
    private boolean isUnifaaCoursesWebAccess = false;
    private boolean isExternalWebAccessPayload = false;
    private boolean isExternalWebAccessPayload2= false;
    private boolean LmsAuthRequired= false;
    /**
     * Created in onCreateView and read later by onBackPressed and the lifecycle overrides, which
     * assume onCreateView has already run.
     */
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    private ProgressBar progress;
    /**
     * Session credentials captured in onCreateView; their token, login and password become POST
     * bodies in the payload and default branches.
     */
    private UserCredentials credentials;
    private String lmsToken = null;

    /**
     * With a null type every equality test in the three-argument overload is false, so the
     * fragment takes the default token POST branch.
     */
    public static Fragment newInstance(Context context){
        return newInstance(context, null, null);
    }

    public static Fragment newInstance(Context context, Constant.ExternalWebAccessType externalWebAccessType){
        return newInstance(context, externalWebAccessType, null);
    }

    /**
     * Each flag is an equality test against the single given type, so at most one flag is true;
     * Fragment.instantiate attaches the bundle as arguments, which lets onCreateView read the
     * flags back after the fragment is recreated.
     */
    public static Fragment newInstance(Context context, Constant.ExternalWebAccessType externalWebAccessType, String customSurveyParams){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLibraryWebEnabled", externalWebAccessType == Constant.ExternalWebAccessType.LIBRARY_WEB);
        bundle.putBoolean("isLibraryPearsonEnabled", externalWebAccessType == Constant.ExternalWebAccessType.LIBRARY_PEARSON);
        bundle.putBoolean("isCustomSurvey", externalWebAccessType == Constant.ExternalWebAccessType.CUSTOM_SURVEY);
        bundle.putBoolean("isContactUs", externalWebAccessType == Constant.ExternalWebAccessType.CONTACT_US);
        bundle.putBoolean("isUnifaaCareersWeb", externalWebAccessType == Constant.ExternalWebAccessType.UNIFAA_CAREERS_WEB);
        bundle.putBoolean("isUnifaaEventsWeb", externalWebAccessType == Constant.ExternalWebAccessType.UNIFAA_EVENTS_WEB);
        bundle.putBoolean("isUnifaaCoursesWebAccess", externalWebAccessType == Constant.ExternalWebAccessType.UNIFAA_COURSES_WEB_ACCESS);
        bundle.putBoolean("isExternalWebAccessPayload", externalWebAccessType == Constant.ExternalWebAccessType.EXTERNAL_WEB_ACCESS_PAYLOAD);
        bundle.putBoolean("isExternalWebAccessPayload2", externalWebAccessType == Constant.ExternalWebAccessType.EXTERNAL_WEB_ACCESS_PAYLOAD2);
        bundle.putBoolean("LmsAuthRequired", false);

        // The survey parameters are stored only for CUSTOM_SURVEY; for every other type the key is
        // absent from the bundle.
        if(externalWebAccessType == Constant.ExternalWebAccessType.CUSTOM_SURVEY)
            bundle.putString("custon_survey_parameters", customSurveyParams);

        return Fragment.instantiate(context, ExternalWebAccess1.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.external_web_access_1, container, false);


        // getArguments() is non-null only when the fragment was built through newInstance; any
        // other creation path fails here.
        isLibraryWebEnabled = getArguments().getBoolean("isLibraryWebEnabled");
        isLibraryPearsonEnabled = getArguments().getBoolean("isLibraryPearsonEnabled");
        isCustomSurvey = getArguments().getBoolean("isCustomSurvey");
        isContactUs = getArguments().getBoolean("isContactUs");
        isUnifaaCareersWeb = getArguments().getBoolean("isUnifaaCareersWeb");
        isUnifaaEventsWeb = getArguments().getBoolean("isUnifaaEventsWeb");
        isUnifaaCoursesWebAccess = getArguments().getBoolean("isUnifaaCoursesWebAccess");
        isExternalWebAccessPayload = getArguments().getBoolean("isExternalWebAccessPayload");
        isExternalWebAccessPayload2 = getArguments().getBoolean("isExternalWebAccessPayload2");


        credentials = UserSession.getInstance().getUserCredentials();


        SysParameters sysParameters = UserSession.getInstance().getSysParams().
                getSysParameters();


        // The host activity must be Home or this cast throws; the context is read only by the
        // custom survey branch, for its document value.
        final ContextResponse.EducationalContext context = ((Home) getActivity()).getCurrentContext();
        int tabTitleId = UserSession.getInstance().getLmsTitleId();
        // Default title from the session's LMS title resource; most branches below replace it with
        // their own title.
        String title = getResources().getString(tabTitleId);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.search_title);
        tvTitle.setText(title);

        ((ImageView) rootView.findViewById(R.id.icon_refresh)).setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_textcolor));

        // The refresh icon is hidden, but its click listener still reloads the WebView if the icon
        // is ever shown.
        rootView.findViewById(R.id.icon_refresh).setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.icon_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        webView = (VideoEnabledWebView) rootView.findViewById(R.id.webView);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The maximum of 100 matches the 0 to 100 range that onProgressChanged and the page start
        // and finish callbacks write.
        progress.setMax(100);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // File access stays on, but from Jelly Bean up, pages loaded from file URLs may not read
        // other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK a cached copy is served in preference to the network, even
        // when it is stale.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);

        }

        // Hardware layers are used from KitKat up, software layers below it, and mixed HTTP/HTTPS
        // content is allowed from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Hands downloads the page starts to the system DownloadManager instead of letting the
        // WebView navigate to the file.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(
                    String url,
                    String userAgent,
                    String contentDisposition,
                    String mimeType,
                    long contentLength
            ) {
                try {

                    DownloadManager.Request downloadManagerRequest = new DownloadManager.Request(Uri.parse(url));

                    String filename;

                    // Taking the text after "filename=" and stripping quotes turns attachment;
                    // filename="a.pdf" into a.pdf.
                    if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
                        filename = contentDisposition.split("filename=")[1].replace("filename=", "")
                                .replace("\"", "").trim();
                    } else {
                        filename = url.substring(url.lastIndexOf("/") + 1, url.length());
                        if (filename.contains("?"))
                            filename = filename.substring(0, filename.lastIndexOf("?"));
                    }

                    // Passes the WebView's cookies for that URL, so downloads behind a logged-in
                    // session are fetched with the same session.
                    downloadManagerRequest.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                    downloadManagerRequest.allowScanningByMediaScanner();
                    downloadManagerRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManagerRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                    // Any failure while building or enqueueing the request is only printed to the
                    // log; the user sees no message and no download starts.
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(getContext().DOWNLOAD_SERVICE);
                    downloadManager.enqueue(downloadManagerRequest);

                    Toast.makeText(getContext(), getResources().getString(R.string.downloading_file), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both the non-video and the video layout are the window's decor root view, and that view
        // is what the chrome client receives for each role.
        View nonVideoLayout = getActivity().getWindow().getDecorView().getRootView();
        ViewGroup videoLayout = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
        View loadingView = inflater.inflate(R.layout.view_loading_video, null);

        // Chrome client subclass that also pushes page progress into the progress bar before
        // delegating to its parent.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView, (ActivityBase)getActivity() ) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                ExternalWebAccess1.this.progress.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Shows a hint every time the WebView asks for a default poster, telling the user
                // to enter fullscreen to rotate the video.
                Toast.makeText(getContext(), "Ative o modo tela cheia para rotacionar o video.", Toast.LENGTH_LONG).show();
                return super.getDefaultVideoPoster();
            }
        };

        // Fullscreen video frees rotation and hides the system bars; leaving fullscreen restores
        // the bars and locks the activity back to portrait.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
        /* tratamento para rotacao de video webview */
                if (fullscreen)
                {
                    // Adding FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON stops the screen from
                    // sleeping while video plays in fullscreen.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        getActivity().
                                getWindow().
                                getDecorView().
                                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        getActivity().
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
                else
                {
                    // Clearing the same two flags undoes the fullscreen branch, so toggling in and
                    // out leaves the window attributes as they were before.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        getActivity().
                                getWindow().
                                getDecorView().
                                setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        // Exit always forces portrait, whatever orientation the activity had
                        // before fullscreen began.
                        getActivity().
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                    }


                }
            }
        });
        webView.setWebChromeClient(webChromeClient);
        // Must be set before the first load below, so that the progress callbacks and error toasts
        // apply to the first page too.
        webView.setWebViewClient(new InsideWebViewClient());

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Clearing the cache before the first load means the cache-first mode above cannot serve
        // pages stored by earlier sessions.
        webView.clearCache(true);


        // Computed for every mode, but used only by the final default branch.
        String URL = getLmsURL();

        // Branches are checked in this order, and the first true flag decides both the title and
        // how the page is requested.
        if(isExternalWebAccessPayload){
            tvTitle.setText(sysParameters.getExternalWebAccessPayload().getTitle());

            if(sysParameters.getExternalWebAccessPayload().getApplicationName().equals("Moodle")){
                // Send token
                String postData = "token=Verga "+credentials.getToken();
                webView.postUrl(sysParameters.getExternalWebAccessPayload().getUrl(), EncodingUtils.getBytes(postData, "utf-8"));

            }else if (sysParameters.getExternalWebAccessPayload().isAutoLoginEnabled()){
                // Builds a form body from configured field names; with keys user and pass, login a
                // b and password x&y the body is user=a+b&pass=x%26y.
                String postData = sysParameters.getExternalWebAccessPayload().getAutoLoginFormKeyNameUsr()+"="+formEncode(credentials.getLogin());
                postData += "&"+sysParameters.getExternalWebAccessPayload().getAutoLoginFormKeyNamePwd()+"="+formEncode(credentials.getPassword());

                webView.postUrl(sysParameters.getExternalWebAccessPayload().getUrl(), EncodingUtils.getBytes(postData, "utf-8"));
            } else{
                // With auto-login off, the payload URL is opened with a plain GET and no
                // credentials.
                webView.loadUrl(sysParameters.getExternalWebAccessPayload().getUrl());
            }


        } else if (isExternalWebAccessPayload2){
    // Same three-way choice as the first payload branch, but reading the second payload's
    // settings.
    tvTitle.setText(sysParameters.getExternalWebAccessPayload2().getTitle());

    if(sysParameters.getExternalWebAccessPayload2().getApplicationName().equals("Moodle")){
        // Send token
        String postData = "token=Verga "+credentials.getToken();
        webView.postUrl(sysParameters.getExternalWebAccessPayload2().getUrl(), EncodingUtils.getBytes(postData, "utf-8"));

    }else if (sysParameters.getExternalWebAccessPayload2().isAutoLoginEnabled()){
        String postData = sysParameters.getExternalWebAccessPayload2().getAutoLoginFormKeyNameUsr()+"="+formEncode(credentials.getLogin());
        postData += "&"+sysParameters.getExternalWebAccessPayload2().getAutoLoginFormKeyNamePwd()+"="+formEncode(credentials.getPassword());

        webView.postUrl(sysParameters.getExternalWebAccessPayload2().getUrl(), EncodingUtils.getBytes(postData, "utf-8"));
    } else{
        webView.loadUrl(sysParameters.getExternalWebAccessPayload2().getUrl());
    }


}else if (isCustomSurvey){


            // The survey URL comes from a format resource filled with the current educational
            // context's document value.
            String url = String.format(getResources().getString(R.string.external_web_access_url_2),
                    context.getDocument());

            tvTitle.setText(getResources().getString(R.string.custom_survel_title));


            webView.loadUrl(url);

        } else if (isLibraryWebEnabled) {
            tvTitle.setText(ConfigHelper.libraryWebTitle());
            // The page stays empty until the asynchronous library authentication returns and its
            // callback loads the authenticated URL.
            doGetMinhaBibliotecaAuthUrlTask(credentials, sysParameters.getUnipacDigitalLibraryApiKey());
        } else if (isLibraryPearsonEnabled) {
            tvTitle.setText(ConfigHelper.libraryPearsonTitle());
            webView.loadUrl(ConfigHelper.libraryPearsonURL());
        } else if (isContactUs) {
            tvTitle.setText(R.string.lay_more_contact_us);
            webView.loadUrl(ConfigHelper.contactUsUrl());
        } else if (isUnifaaCareersWeb) {
            tvTitle.setText(ConfigHelper.unifaaCareersWebTitle());
            webView.loadUrl(ConfigHelper.unifaaCareersWebURL());
        } else if (isUnifaaEventsWeb) {
            tvTitle.setText(ConfigHelper.unifaaEventsWebTitle());
            webView.loadUrl(ConfigHelper.unifaaEventsWebURL());
        } else if (isUnifaaCoursesWebAccess) {
            tvTitle.setText(sysParameters.getUnifaaCoursesWebAccessTitle());
            webView.loadUrl(sysParameters.getUnifaaCoursesWebAccessUrl());
        }  else{
            // Send token
            String postData = "token=Verga "+credentials.getToken();
            webView.postUrl(URL, EncodingUtils.getBytes(postData, "utf-8"));
        }



        return rootView;
    }


    /**
     * Keeps navigation inside this WebView and ties the progress bar to page start and finish.
     */
    private class InsideWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false; // then it is not handled by default action
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page resets the bar to 0 and shows it; onPageFinished hides it again.
            ExternalWebAccess1.this.progress.setProgress(0);
            ExternalWebAccess1.this.progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ExternalWebAccess1.this.progress.setProgress(100);
            ExternalWebAccess1.this.progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows a load-failure toast for every reported error, including errors on pages other
            // than the first one.
            Toast.makeText(getContext(), "Não foi possível carregar a página!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Logs the SSL error, then uses the default handling, which cancels the request.
            Log.e("WEB_SSL_ERROR", error.toString());
            super.onReceivedSslError(view, handler, error);
        }

    }

    /**
     * Obtain authenticated URL to access Minhabiblioteca integration.
     */
    private AsyncTask<?, ?, ?> doGetMinhaBibliotecaAuthUrlTask(UserCredentials credentials, String user){
        // Runs the library authentication with the credentials' string form and an API key; any
        // exception in the callback, including a wrong response type, becomes a toast.
        return new DoAuthenticateMinhaBibliotecaTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                try {
                    // A null transfer object passes this cast and reaches the
                    // AuthMinhaBibliotecaResponse overload, which reports it with a toast.
                    onLoginSucess((AuthMinhaBibliotecaResponse) taskResponse.getTo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).execute(credentials.toString(), user);
    }

    private AsyncTask<?, ?, ?> doAuthenticateTask(UserCredentials credentials){
        // Studeo authentication; on success the token is appended to the LMS URL, and on a null
        // response the bare URL is loaded.
        return new DoAuthenticateStudeoTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                try {
                    onLoginSucess((AuthStudeoResponse) taskResponse.getTo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).execute(credentials.toString());
    }

    private AsyncTask<?, ?, ?> doAuthenticateTimelineTask(UserCredentials credentials){
        // Timeline authentication; its callback builds an auto-submitting form rather than loading
        // a URL directly.
        return new DoAuthenticateTimelineTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                try {
                    onLoginTimelineSucess((AuthTimelineResponse) taskResponse.getTo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).execute(credentials.toString());
    }

    private void onLoginSucess(AuthStudeoResponse response) {
        // Concatenates the token directly, so with an LMS URL ending in ?t= and token abc the
        // WebView loads that URL followed by abc.
        if (response != null && response.getToken() != null) {
            String token = response.getToken();
            webView.loadUrl(getLmsURL() + token);

        } else {
            webView.loadUrl(getLmsURL());
        }
    }

    /**
     * Handle response of request to obtain authenticated URL to access Minhabiblioteca integration.
     * @param response instance of AuthMinhaBibliotecaResponse with MinhaBiblioteca request result.
     */
    private void onLoginSucess(AuthMinhaBibliotecaResponse response) {
        // Only a non-null auth URL is loaded; otherwise the WebView keeps its current page and a
        // toast reports the failure.
        if (response != null && response.getAuthUrl() != null) {
            webView.loadUrl(response.getAuthUrl());

        } else {
            Toast.makeText(getContext(), "Não foi possível autenticar.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handle login response from Timeline integration authentication, by loading a html page with a
     * form that submits the token through POST params to the Timeline integrated webpage.
     * @param response AuthTimelineResponse instance with authentication token for Timeline.
     */
    private void onLoginTimelineSucess(AuthTimelineResponse response) {
        if (response != null && response.getToken() != null) {
            // Builds a local page whose form posts to the Timeline URL, so the token travels as a
            // POST parameter and not in the query string.
            String html =
                    "<!DOCTYPE html><html lang='en'> " +
                    "<head> " +
                    "<style>html{font-size:100%; " +
                    "font:inherit; vertical-align:baseline;}" +
                    "form#requisicao{display: flex; flex-direction: column; justify-content: center; " +
                    "min-height: 100vh; max-height:100vh;}" +
                    "form#requisicao > h4{text-align: center; margin: 0 !important;}" +
                    "body{background-color:#b8312f; color:#c57472; " +
                    "font-family:sans-serif; font-size:3em; padding:0; margin:0;}</style> " +
                    "</head> " +
                    "<body>" +
                    "<form id='requisicao' " +
                    "name='requisicao' " +
                    "action='" + ConfigHelper.timeLineWebUrl() + "' " +
                    "method='POST'>" +
                    "<h4>Preparando o ambiente...</h4>";

            String token = response.getToken();
            // HashMap iteration order is not fixed, so the hidden inputs may appear in any order;
            // the receiving page reads them by name.
            Map<String, String> requiredParameters = new HashMap<String, String>();
            requiredParameters.put("id_token", token);
            requiredParameters.put("state", "1011098917719904");
            requiredParameters.put("token_type", "");
            // The space in the scope value is already written as %20 and is inserted into the HTML
            // as is.
            requiredParameters.put("scope", "openid%20profile%20edebe-oauth");
            requiredParameters.put("audience", "app-familia");

            // build required params;
            for (Map.Entry<String, String> parameter : requiredParameters.entrySet()) {
                // Each map entry becomes one hidden input whose name and value are placed between
                // single quotes.
                html +=
                    "<input type='hidden' " +
                    "name='" + parameter.getKey()+ "' " +
                    "value='" + parameter.getValue()+ "'/>";
            }

            html += "</form>";

            // The script submits the form as soon as the page is parsed, so the user only briefly
            // sees the preparing message.
            html += "<script language='javascript'>";
            html += "var requisicao=document.requisicao;";
            html += "var requisicao=document.requisicao;";
            html += "requisicao.submit();";
            html += "</script>";
            html += "</body></html>";
            // loadData shows the generated HTML; the form submit then navigates away to the
            // Timeline URL.
            webView.loadData(html, "text/html", "UTF-8");

        } else {
            Toast.makeText(getContext(), "Não foi possível autenticar.", Toast.LENGTH_LONG).show();
        }
    }

    private String getLmsURL() {
        Boolean is_approval = ConfigHelper.isApproval();
        boolean is_first_url = isFirstLmsUrl();
        // Chooses between four string resources: the approval flag picks the approval pair, and
        // the session URL id picks the first or second URL.
        String url_lms = getResources().getString((is_approval)?(R.string.external_web_access_url_approval_1):(R.string.external_web_access_url_1));

        // For example, with approval off and URL id 2 the result is external_web_access_url_2.
        if (!is_first_url) {
            url_lms = getResources().getString((is_approval)?(R.string.external_web_access_url_approval_2):(R.string.external_web_access_url_2));
        }

        return url_lms;
    }

    private Boolean isFirstLmsUrl() {
        // Only the exact string 1 selects the first URL; every other id selects the second, and a
        // null id throws here.
        return UserSession.getInstance().getUrlId().equals("1");
    }

    /** A missing value, such as an OpenID session's password, is posted as "null". */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrapper is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean cancelCloseApp() {
        return true;
    }

    @Override
    public boolean canBack() {
        // Reads a boolean string resource; the value true, meaning the page is shown in the tab
        // bar, disables back, and any other value enables it.
        boolean showMobile = (Boolean.parseBoolean(VMApplication.getInstance().getResources().getString(R.string.external_web_access_show_in_tab_bar)));
        return !showMobile;
    }


    @Override
    public void onBackPressed() {
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
        if (!webChromeClient.onBackPressed()) {
            // With no WebView history and no fullscreen video to close, the press is consumed here
            // and nothing happens.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    // Forward the fragment lifecycle to the WebView
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView stops its timers and media while the fragment is not visible.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment cancels any load still in progress; onResume does not restart it.
        webView.stopLoading();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

}
