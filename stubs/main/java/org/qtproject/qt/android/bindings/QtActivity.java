// Stand-in for Qt for Android's QtActivity, part of Qt's runtime, which no registry serves. The real one
// loads the app's native Qt library and shows its surface; this one is a plain Activity, so that the
// lifecycle that MainActivity overrides is Android's own.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
