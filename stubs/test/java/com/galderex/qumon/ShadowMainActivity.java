// Stand-in for the native half of MainActivity.appPaused, which the app's native Qt library implements
// and no registry serves: a Robolectric shadow that keeps and prints the flag that it is handed.
package com.galderex.qumon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity
{
    Boolean paused;

    @Implementation
    protected void appPaused(boolean paused)
    {
        this.paused = paused;
        System.out.println("appPaused(" + paused + ")");
    }
}
