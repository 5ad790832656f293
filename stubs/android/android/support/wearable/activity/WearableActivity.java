/*
 * Stand-in for the Wearable Support Library's WearableActivity: that library is served by no
 * package registry here, and its ambient mode is driven by a watch's power manager, which no
 * machine here has. Plain version: an ordinary Activity with the ambient calls; nothing enters
 * ambient mode on its own.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    /** Would let the activity stay visible in ambient mode. */
    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }
}
