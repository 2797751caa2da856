/*
 * Unit tests that check MainActivity's behaviour on a Robolectric device. Each test gets a fresh
 * activity that has already been through setup. The tests cover registration as the launcher
 * entry, binding the process to an available network, wake and Wi-Fi locks, the help WebView and
 * its overlay, forwarding pauses after the ready notice, orientation locking per rotation, and
 * safe-area insets from a display cutout. Private fields are read and written by reflection, so
 * renaming them breaks these tests. Work posted to the main looper is run with idle() before
 * asserting.
 */
package com.galderex.qumon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * JUnit creates a new instance for each test method, so every test starts from its own resumed
     * activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    @Test
    public void launcherEntryStartsMainActivity()
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.galderex.qumon");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Being attached shows that setup reached the visible state.
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void wifiNetworkBindsTheProcess()
    {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(7);
        // Delivers onAvailable to every callback registered with the shadow manager, as the system
        // would when a network comes up. The activity is expected to respond by binding the
        // process to that network.
        for ( ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks() )
            callback.onAvailable(network);
        assertEquals(network, manager.getBoundNetworkForProcess());
    }

    @Test
    public void locksAreHeldUntilDestroy()
    {
        PowerManager.WakeLock wake_lock = ReflectionHelpers.getField(activity, "mWakeLock");
        WifiManager.WifiLock wifi_lock = ReflectionHelpers.getField(activity, "mWifiLock");
        // Checks the lock level passed when the wake lock was created, not just that some lock
        // exists.
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int)ReflectionHelpers.getField(wake_lock, "mFlags"));
        assertTrue(wake_lock.isHeld() && wifi_lock.isHeld());
        // Both locks are expected to be released by this lifecycle end, not earlier.
        controller.pause().stop().destroy();
        assertFalse(wake_lock.isHeld() || wifi_lock.isHeld());
    }

    @Test
    public void helpPageLoadsTheShippedAsset() throws Exception
    {
        WebView help = ReflectionHelpers.getField(activity, "mHelpWebView");
        assertTrue(help.getSettings().getJavaScriptEnabled() && help.getSettings().getBuiltInZoomControls());
        assertEquals("file:///android_asset/Qu-You_Help.html", shadowOf(help).getLastLoadedUrl());
        // Opening the asset throws if the page is absent, so this proves the loaded URL points at
        // a file that exists.
        activity.getAssets().open("Qu-You_Help.html").close();

        // With a view present, loadHelp keeps the same instance. After the field is cleared, it
        // must build a new one.
        activity.loadHelp();
        assertSame(help, ReflectionHelpers.getField(activity, "mHelpWebView"));
        ReflectionHelpers.setField(activity, "mHelpWebView", null);
        activity.loadHelp();
        assertNotNull(ReflectionHelpers.getField(activity, "mHelpWebView"));
    }

    @Test
    public void helpOverlayOpensAtTheRectangleAndCloses()
    {
        WebView help = ReflectionHelpers.getField(activity, "mHelpWebView");
        // The arguments are read as x, y, width and height. So 100, 50, 400, 300 become leftMargin
        // 100, topMargin 50, width 400 and height 300.
        MainActivity.openHelp(100, 50, 400, 300);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)help.getLayoutParams();
        // Sharing the decor view's root shows the overlay was added to this activity's window.
        assertSame(activity.getWindow().getDecorView().getRootView(), help.getRootView());
        assertEquals(400, params.width);
        assertEquals(300, params.height);
        assertEquals(100, params.leftMargin);
        assertEquals(50, params.topMargin);

        MainActivity.closeHelp();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing detaches the view, but the field still holds it for the next open.
        assertNull(help.getParent());
    }

    @Test
    public void pauseIsForwardedOnlyAfterTheReadyNotice()
    {
        // The shadow's flag is a Boolean, so null means appPaused was never called.
        ShadowMainActivity shadow = Shadow.extract(activity);
        controller.pause().resume();
        // Before the ready notice, a pause and resume reach no native callback at all.
        assertNull(shadow.paused);

        MainActivity.notifyMainActivityReady();
        controller.pause();
        assertEquals(true, shadow.paused);
        controller.resume();
        assertEquals(false, shadow.paused);
    }

    /**
     * Sets the display's rotation first, because locking reads the current rotation to choose the
     * requested orientation.
     */
    private int lockAt(int rotation)
    {
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
        MainActivity.lockCurrentOrientation(true);
        return activity.getRequestedOrientation();
    }

    @Test
    @Config(qualifiers = "port")
    public void lockKeepsThePortraitOnScreen()
    {
        // In portrait, rotations 0 and 270 give PORTRAIT, while 90 gives REVERSE_PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, lockAt(Surface.ROTATION_0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, lockAt(Surface.ROTATION_270));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, lockAt(Surface.ROTATION_90));
        // Unlocking clears the request back to UNSPECIFIED.
        MainActivity.lockCurrentOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void lockKeepsTheLandscapeOnScreen()
    {
        // In landscape, rotation 90 gives LANDSCAPE and rotation 270 gives REVERSE_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, lockAt(Surface.ROTATION_90));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockAt(Surface.ROTATION_270));
    }

    @Test
    public void orientationRequestIsSetAndReadBack()
    {
        // The given value is applied as the requested orientation and read back unchanged.
        MainActivity.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, MainActivity.getLockCurrentOrientation());
    }

    @Test
    public void safeAreaGivesTheCutoutInsets()
    {
        // Insets are never negative, so a zero sum means every side is zero before any cutout
        // exists.
        assertEquals(0, MainActivity.getSafeAreaTop() + MainActivity.getSafeAreaLeft()
                        + MainActivity.getSafeAreaRight() + MainActivity.getSafeAreaBottom());

        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(insets.getState());
        // Insets.of takes left, top, right, bottom. So the cutout gives left 11, top 22, right 33
        // and bottom 44, with a bounding rect along the top edge.
        state.setDisplayCutout(new DisplayCutout(Insets.of(11, 22, 33, 44), null, new Rect(200, 0, 280, 22), null, null));
        // Pushes the new state through the insets controller so that the view hierarchy receives
        // the cutout.
        insets.onStateChanged(state);
        // Dispatch is posted to the main looper, so the getters would still return zeros without
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, MainActivity.getSafeAreaTop());
        assertEquals(11, MainActivity.getSafeAreaLeft());
        assertEquals(33, MainActivity.getSafeAreaRight());
        assertEquals(44, MainActivity.getSafeAreaBottom());
    }
}
