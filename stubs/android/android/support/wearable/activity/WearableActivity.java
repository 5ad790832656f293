/*
 * Stand-in for the Wearable Support Library's WearableActivity: that library is served by no
 * package registry here, and its ambient mode is driven by a watch's power manager, which no
 * machine here has. Plain version: an ordinary Activity that remembers whether ambient mode was
 * enabled and whether it is in ambient mode. Nothing calls the ambient callbacks on its own; a
 * subclass or a test may call them, and the base versions only track the state, which
 * isAmbient() reports.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    private boolean ambientEnabled;
    private boolean ambient;

    /** Allows the activity to stay visible in ambient mode. */
    public void setAmbientEnabled() {
        ambientEnabled = true;
    }

    /** Called when the watch enters ambient mode; ignored unless ambient mode was enabled. */
    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = ambientEnabled;
    }

    /** Called while in ambient mode to let the activity refresh its screen; nothing to do here. */
    public void onUpdateAmbient() {
    }

    /** Called when the watch leaves ambient mode. */
    public void onExitAmbient() {
        ambient = false;
    }

    public final boolean isAmbient() {
        return ambient;
    }
}
