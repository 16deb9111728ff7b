/*
 * Application class that sets up process-wide state at startup and exposes it through static and
 * instance accessors. onCreate first stores the instance in a static field, because the static
 * accessors and the later setup steps read it. It then builds the push helper, the user-agent
 * string and the observer, binds a main-thread handler, loads native libraries, and installs a
 * global Picasso that uses an OkHttp disk cache and a memory cache sized from available memory.
 * The host getters pick approval or production hosts from string-resource flags, applied to the
 * unity held by the current UserSession.
 */
package com.velsatro.vmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.api.to.auth.SelectedUnity;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.push.PushHelper;

import java.io.File;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class VMApplication extends MultiDexApplication {

    private VMObserver vmObserver;
    /**
     * Bound to the main looper in onCreate, so any thread can post work to the UI thread through
     * it; it is null until then.
     */
    public static volatile Handler applicationHandler;
    public Activity activity;
    /**
     * Set in onCreate; every static accessor below dereferences it, so calling them before
     * onCreate throws NullPointerException.
     */
    private static VMApplication instance;

    private PushHelper pushHelper;
    private String userAgent;

    public VMApplication() {
    }

    /***********************************************************************************************
     *
     * MultiDex
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // from onCreate onward.
        MultiDex.install(this);
    }

    /***********************************************************************************************
     *
     * Inicialização
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (this) {
            instance = this ;
        }

        pushHelper = new PushHelper(this);
        userAgent = createUserAgentString();

        vmObserver = new VMObserver();

        // Goes through getInstance, so it must stay after the instance assignment above.
        applicationHandler = new Handler(VMApplication.getInstance().getMainLooper());
        NativeLoader.initNativeLibs(VMApplication.getInstance());

        Picasso.Builder builder = new Picasso.Builder(this)
            .listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    e.printStackTrace();
                    Log.i("App", "onImageLoadFailed, uri : " + uri.toString() + " expMsg : " + e.getMessage());
                }
            });

        // Picasso downloads through an OkHttp client whose HTTP cache is stored in the
        // picasso-cache directory.
        builder.downloader(new OkHttpDownloader(getSafeOkHttpClient()));

        //Set memory cache percentage
        int MEM_CACHE_PERC_LOW_MEM = 12;
        // Example: with 1 GB free and a 256 MB heap limit, 268435456 * 12 / 100 gives a cache of
        // 32212254 bytes.
        LruCache memoryCache = new LruCache(getBytesForMemCache(MEM_CACHE_PERC_LOW_MEM));
        builder.memoryCache(memoryCache);

        // Build the global Picasso instance
        Picasso picasso = builder.build();

        // Picasso accepts only one singleton, so this must run once and before any code asks for
        // the default instance.
        Picasso.setSingletonInstance(picasso);

        if (Build.VERSION.SDK_INT <= 22) {
            try {
                // On API 22 and below, this asks Google Play services to update the security
                // provider; if it fails, the stack trace is printed and startup continues.
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private int getBytesForMemCache(int percentage) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // The cache lives in this app's heap, so it is sized from the smaller of the device's free
        // memory and the heap's limit.
        double availableMem = Math.min(memoryInfo.availMem, Runtime.getRuntime().maxMemory());
        // The product is computed as a double and truncated to whole bytes by the int cast.
        return (int) (percentage * availableMem / 100);
    }

    public OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                       String authType) {
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                       String authType) {
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[0];
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
            okHttpClient.setCache(new Cache(createDefaultCacheDir(this), Integer.MAX_VALUE));
            okHttpClient.setSslSocketFactory(sslSocketFactory);
            okHttpClient.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Each call builds a new client limited to HTTP/1.1, with a disk cache capped at
     * Integer.MAX_VALUE bytes in the shared picasso-cache directory; any checked failure is
     * rethrown as a RuntimeException.
     */
    public OkHttpClient getSafeOkHttpClient() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
            okHttpClient.setCache(new Cache(createDefaultCacheDir(this), Integer.MAX_VALUE));
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private File createDefaultCacheDir(Context context) {
        // Returns the same path on every call and creates the directory only when it is absent.
        File cache = new File(getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }



    public VMObserver getGlobalObserver() {
        return vmObserver;
    }

    public static VMApplication getInstance() {
        return instance;
    }

    public PushHelper getPushHelper() {
        return pushHelper;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /***********************************************************************************************
     *
     * Url based on UserSession ...
     */
    public String getLoadBalanceHost() {
        // parseBoolean is true only for the text "true", ignoring case; any other value of the
        // resource selects the production host.
        boolean isApproval = Boolean.parseBoolean(getAppContext().getString(R.string.is_approval));
        // Requires a unity to be selected in UserSession before this is called.
        SelectedUnity unity = UserSession.getInstance().getUnity();
        if (isApproval) {
            return unity.getApprovalHost();
        } else {
            return unity.getProductionHost();
        }
    }

    public String getApiHost() {
        // Reads a separate resource flag, so the API host can point to approval while the
        // load-balance host stays on production, or the reverse.
        boolean isApproval = Boolean.parseBoolean(getAppContext().getString(R.string.is_approval_api));
        SelectedUnity unity = UserSession.getInstance().getUnity();
        if (isApproval) {
            return unity.getAprovalApiHost();
        } else {
            return unity.getProductionApiHost();
        }
    }

    public boolean isResponsibleEnable() {
        // Login-type switches come from string resources and are true only when the resource reads
        // "true", ignoring case.
        return Boolean.parseBoolean(getString(R.string.login_responsible_enabled));
    }

    public boolean isCordinatorEnable() {
        return Boolean.parseBoolean(getString(R.string.login_cordinator_enabled));
    }

    public boolean isEmployeEnable () {
        return Boolean.parseBoolean(getString(R.string.login_employe_enabled));
    }

    public static synchronized Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void setCurrentActivity(Activity activity) {
        // The application keeps a strong reference to this activity until the next call replaces
        // it.
        instance.activity = activity;
    }

    public static Activity getCurrentActivity() {
        return instance.activity;
    }

    /**
     * Construção do UserAget
     */
    private String createUserAgentString() {
        int screenWidth;
        int screenHeight;

        String appVer = "";
        String appName = "";

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();

        // Landscape keeps the metrics as reported, portrait swaps them, so screenWidth holds the
        // longer side on a typical screen. A 1080x1920 panel gives screenHeight 1080 and
        // screenWidth 1920 in either orientation.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } else {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }

        try {
            // Looks up this app's own package; if the lookup fails, the exception is swallowed and
            // the name and version stay empty strings.
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appName = info.packageName;
            appVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Uses positional arguments, and %12$s (the model) appears twice. The result has the shape
        // name/version (Linux; U; Android release; pt-br; model Build/id; brand) 1080X1920
        // manufacturer model, with screenHeight printed before screenWidth.
        return String.format(
                "%1$s/%2$s (%3$s; U; Android %4$s; %5$s-%6$s; %12$s Build/%7$s; %8$s) %9$dX%10$d %11$s %12$s",
                appName, appVer, System.getProperty("os.name", "Linux"), Build.VERSION.RELEASE,
                configuration.locale.getLanguage().toLowerCase(), configuration.locale.getCountry().toLowerCase(),
                Build.ID, Build.BRAND, screenHeight, screenWidth,
                Build.MANUFACTURER, Build.MODEL);
    }
}
