/*
 * Hosts the Qt app as an Android activity that keeps the screen and WiFi awake, binds the process
 * to any WiFi network that becomes available, and exposes static helpers that act through a single
 * stored instance. The constructor stores that instance, so every static method (orientation
 * locking, help overlay, safe-area insets) works on the most recently constructed activity.
 * onCreate acquires the locks and registers the network callback, and onDestroy releases and
 * unregisters them. Pause and resume are passed to native code through appPaused only after
 * notifyMainActivityReady sets the shared ready flag, which onCreate clears.
 */
package com.galderex.qumon;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.qtproject.qt.android.bindings.QtActivity;

public class MainActivity extends QtActivity
{
    private PowerManager.WakeLock   mWakeLock;
    private WifiManager.WifiLock    mWifiLock;

    private WebView                 mHelpWebView;

    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Set in the constructor and read by every static method without a null check, so an activity
     * must already be constructed before any static helper is called.
     */
    private static MainActivity     mInstance;
    /**
     * Static so notifyMainActivityReady can set it without an instance; it decides whether onPause
     * and onResume call appPaused.
     */
    private static boolean          mMainActivityReady;

    // Native methods
    native void appPaused(boolean paused);

    // Constructor
    public MainActivity()
    {
        // Set before onCreate runs, so loadHelp called from onCreate already finds this instance
        // to use as the WebView context.
        MainActivity.mInstance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //
        // Bind the process to the WiFi network whenever one becomes available.
        //

        final ConnectivityManager connection_manager =
            (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // onAvailable fires for each network matching the WiFi-only request, and binding sends all
        // of this process's network traffic over that network.
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connection_manager.bindProcessToNetwork(network);
            }
        };
        // Unregistered in onDestroy(), so a recreated activity does not add a second callback.
        connection_manager.registerNetworkCallback(builder.build(), mNetworkCallback);

        //
        // Hold a wake lock and a WiFi lock until the activity is destroyed.
        //

        PowerManager power_manager;

        power_manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed. acquire() has no timeout, so
        // the lock is held until the release in onDestroy.
        mWakeLock = power_manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Qu-You");
        mWakeLock.acquire();

        WifiManager wifi_manager;

        wifi_manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifi_manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Qu-You");
        mWifiLock.acquire();

        //
        // Pause/resume notifications to the native code are held back until
        // notifyMainActivityReady() is called.
        //

        MainActivity.mMainActivityReady = false;

        //
        // Create an instance of the WebView used to display the help pages
        //

        loadHelp();
    }

    /**
     * Builds the help WebView once. Later calls do nothing while mHelpWebView is set. If
     * construction or setup throws, the field goes back to null, so the next call, such as the one
     * in openHelp, tries again.
     */
    public void loadHelp()
    {
        if ( mHelpWebView == null )
        {
            try
            {
                mHelpWebView = new WebView(MainActivity.mInstance);

                WebSettings settings = mHelpWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(true);

                // The page is read from the APK's assets folder. loadUrl only starts loading, so
                // this method returns before the page is ready.
                mHelpWebView.loadUrl("file:///android_asset/Qu-You_Help.html");
            }
            catch ( Exception exception )
            {
                mHelpWebView = null;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Locks are reference-counted by default, so a single release balances the single acquire
        // made in onCreate.
        mWifiLock.release();
        mWakeLock.release();

        ((ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
            .unregisterNetworkCallback(mNetworkCallback);

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Events that occur before the ready flag is set are dropped, not queued, so native code
        // hears nothing about those earlier transitions.
        if ( MainActivity.mMainActivityReady == true )
        {
            appPaused(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( MainActivity.mMainActivityReady == true )
        {
            appPaused(false);
        }
    }

    /**
     * Turns the current configuration orientation and display rotation into a fixed request. For
     * example, portrait at ROTATION_90 makes natural_portrait false and requests REVERSE_PORTRAIT,
     * and landscape at ROTATION_0 requests LANDSCAPE. When lock is true and the orientation is
     * neither portrait nor landscape, no request is made. When lock is false, the request goes
     * back to UNSPECIFIED.
     */
    public static void lockCurrentOrientation(boolean lock)
    {
        if ( lock == true )
        {
            int orientation = mInstance.getResources().getConfiguration().orientation;
            int rotation    = mInstance.getWindowManager().getDefaultDisplay().getRotation();

            final boolean natural_portrait  = (rotation == Surface.ROTATION_0 ||
                                               rotation == Surface.ROTATION_270);
            final boolean natural_landscape = (rotation == Surface.ROTATION_0 ||
                                               rotation == Surface.ROTATION_90);

            if ( orientation == Configuration.ORIENTATION_PORTRAIT )
            {
                if ( natural_portrait == true )
                    mInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    mInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            else
                if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    if ( natural_landscape == true )
                        mInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        mInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
        }
        else
            mInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The value is passed through unchecked, so callers must supply an ActivityInfo
     * SCREEN_ORIENTATION_* constant.
     */
    public static void lockOrientation(int orientation)
    {
        mInstance.setRequestedOrientation(orientation);
    }

    /**
     * Returns the requested orientation, not the displayed one. After
     * lockCurrentOrientation(false) this is SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public static int getLockCurrentOrientation()
    {
        return mInstance.getRequestedOrientation();
    }

    /**
     * View changes are posted to the UI thread, so this returns before the WebView is attached.
     * closeHelp must detach the WebView before the next call, because a view that already has a
     * parent cannot be added again.
     */
    public static void openHelp(int x, int y, int width, int height)
    {
        try
        {
            mInstance.runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    mInstance.loadHelp();

                    if ( mInstance.mHelpWebView != null )
                    {
                        // For x=100, y=50, width=400, height=300 the params are 400 by 300, with a
                        // 100, 50 top-left margin.
                        ViewGroup.MarginLayoutParams margins_params =
                                       new ViewGroup.MarginLayoutParams(width, height);

                        margins_params.setMargins(x, y, 0, 0);

                        // Wrapping the margin params carries the requested size and top-left
                        // offset into the RelativeLayout params used by addContentView.
                        RelativeLayout.LayoutParams params =
                                       new RelativeLayout.LayoutParams(margins_params);

                        mInstance.addContentView(mInstance.mHelpWebView, params);
                    }
                }
            });
        }
        catch ( Exception exception )
        {
            // Only exceptions thrown while posting the Runnable reach this handler. Anything
            // thrown inside run() happens later on the UI thread.
            exception.printStackTrace();
        }
    }

    /**
     * Detaches the WebView but leaves it in mHelpWebView, so the next openHelp reuses the already
     * loaded page instead of creating a new one.
     */
    public static void closeHelp()
    {
        try
        {
            mInstance.runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    if ( mInstance.mHelpWebView != null )
                    {
                        ViewGroup parent = (ViewGroup)mInstance.mHelpWebView.getParent();
                        parent.removeView(mInstance.mHelpWebView);
                    }
                }
            });
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
        }
    }

    /**
     * The flag stays true until onCreate runs again and clears it.
     */
    public static void notifyMainActivityReady()
    {
        MainActivity.mMainActivityReady = true;
    }

    /**
     * Sets the window to short-edges cutout mode, then reads the top safe inset from the root
     * window insets. Any failure, such as a missing DisplayCutout on a screen without a cutout or
     * insets not yet available, returns 0.
     */
    public static int getSafeAreaTop()
    {
        int safe_inset_top = 0;

        try
        {
            mInstance.getWindow().getAttributes().layoutInDisplayCutoutMode =
                LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            safe_inset_top =
                mInstance.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
        }
        catch ( Exception exception ) {}

        return safe_inset_top;
    }

    /**
     * Follows the same steps as getSafeAreaTop but reads the left inset. Returns 0 on any failure.
     */
    public static int getSafeAreaLeft()
    {
        int safe_inset_left = 0;

        try
        {
            mInstance.getWindow().getAttributes().layoutInDisplayCutoutMode =
                LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            safe_inset_left =
                mInstance.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout().getSafeInsetLeft();
        }
        catch ( Exception exception ) {}

        return safe_inset_left;
    }

    /**
     * Follows the same steps as getSafeAreaTop but reads the right inset. Returns 0 on any
     * failure.
     */
    public static int getSafeAreaRight()
    {
        int safe_inset_right = 0;

        try
        {
            mInstance.getWindow().getAttributes().layoutInDisplayCutoutMode =
                LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            safe_inset_right =
                mInstance.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout().getSafeInsetRight();
        }
        catch ( Exception exception ) {}

        return safe_inset_right;
    }

    /**
     * Follows the same steps as getSafeAreaTop but reads the bottom inset. Returns 0 on any
     * failure.
     */
    public static int getSafeAreaBottom()
    {
        int safe_inset_bottom = 0;

        try
        {
            mInstance.getWindow().getAttributes().layoutInDisplayCutoutMode =
                LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            safe_inset_bottom =
                mInstance.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout().getSafeInsetBottom();
        }
        catch ( Exception exception ) {}

        return safe_inset_bottom;
    }
}
