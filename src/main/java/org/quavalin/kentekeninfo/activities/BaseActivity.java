/*
 * Common base for the app's screens. It wraps the context with ViewPump so view inflation goes
 * through it, logs each screen to Firebase Analytics on creation, and offers event logging to
 * subclasses. Subclasses must call super.onCreate before sending events, because the analytics
 * instance is set there.
 */
package org.quavalin.kentekeninfo.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sendScreen();
    }

    public void sendScreen() {
        // The screen name is the runtime class name, e.g. org.quavalin.kentekeninfo.MainActivity.
        String className = this.getClass().getName();
        Log.d(TAG, "Send screen: " + className);
        firebaseAnalytics.setCurrentScreen(this, className, null);
    }

    public void sendEvent(String eventName, String id) {
        Log.d(TAG, "Send event: " + eventName + ", id: " + id);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Serializes the object to JSON with Gson and logs that JSON as the item id. A String argument
     * picks the overload above instead, since that one is the more specific match.
     */
    public void sendEvent(String eventName, Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        if (json != null) {
            sendEvent(eventName, json);
        }
    }
}
