/*
 * Checks the watch screen's round trip for a plate summary over the Data Layer, with the test's
 * own connected client acting as the phone. Before each test, the phone listens on /kenteken,
 * records every request map and answers on /samenvatting with the API's summary for the requested
 * plate. Each test then starts the screen with a plate and checks what it shows, toasts or
 * records. After each test, the screen is finished, the phone is disconnected and the static
 * reachability switch is reset, so no listener or failure carries into the next test.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 18: the watch screen asks the paired phone for a plate's summary over the Data Layer. The
 * test plays the phone with its own client, answering from the plates API stand-in.
 */
@Config(qualifiers = "watch")
public class WatchKentekenActivityTest extends ApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<DataMap> requests = new ArrayList<>();
    private GoogleApiClient phone;
    private KentekenActivity activity;

    @Before
    public void connectPhone() {
        phone = new GoogleApiClient.Builder(context).addApiIfAvailable(Wearable.API).build();
        phone.connect();
        // connect() only reports its outcome from a task posted to the main looper, and
        // addListener does nothing and returns false until the client is connected, so the
        // listener can only be added after this wait.
        waitUntil(phone::isConnected);
        // The phone's side: answers each request on /kenteken with the plates API's summary.
        assertTrue(Wearable.DataApi.addListener(phone, events -> {
            for (DataEvent event : events) {
                // Any item on another path is skipped, so that only real requests are recorded and
                // answered.
                if (!"/kenteken".equals(event.getDataItem().getUri().getPath())) continue;
                DataMap request = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                requests.add(request);
                PutDataMapRequest answer = PutDataMapRequest.create("/samenvatting");
                answer.getDataMap().putString("samenvatting", api.samenvatting(request.getString("kenteken")));
                Wearable.DataApi.putDataItem(phone, answer.asPutDataRequest());
            }
        }));
    }

    @After
    public void disconnectPhone() {
        // The Data Layer is static: a screen left open would still listen in the next test.
        if (activity != null) activity.finish();
        // After disconnect, listeners added through this client receive nothing more.
        phone.disconnect();
        // The switch is static and stays off until it is set back, so without this reset every
        // later connect in the run would fail with NETWORK_ERROR.
        GoogleApiClient.setPhoneReachable(true);
    }

    private KentekenActivity start(String plate) {
        // The extra's key is the string resource's value, so the screen and the test look it up
        // the same way.
        Intent intent = new Intent(context, KentekenActivity.class).putExtra(context.getString(R.string.kenteken), plate);
        activity = Robolectric.buildActivity(KentekenActivity.class, intent).setup().get();
        return activity;
    }

    @Test
    public void showsTheSummaryThePhoneSends() {
        // Taken before the screen starts, so the request's timestamp, set when the screen sends
        // it, must be at least this value.
        long before = System.currentTimeMillis();
        KentekenActivity activity = start("AB12CD");
        assertNotNull(activity.findViewById(R.id.watch_view_stub));
        TextView summary = activity.findViewById(R.id.kenteken_SamenvattingView);
        View progress = activity.findViewById(R.id.kenteken_ProgressBar);
        String expected = api.samenvatting("AB12CD");
        assertNotNull(expected);
        // The summary only arrives after the request and answer have each gone through the Data
        // Layer, so its text is awaited rather than read at once.
        waitUntil(() -> expected.equals(summary.getText().toString()));
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(1, requests.size());
        assertEquals("AB12CD", requests.get(0).getString("kenteken"));
        assertTrue(requests.get(0).getLong("timestamp") >= before);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unknownPlateToastsAndCloses() {
        // Precondition: the API has no summary for this plate, so the phone answers with a null
        // string, which the map keeps as a null value.
        assertNull(api.samenvatting("ZZ99ZZ"));
        KentekenActivity activity = start("ZZ99ZZ");
        waitUntil(activity::isFinishing);
        assertEquals("De gegevens van kenteken ZZ99ZZ zijn niet gevonden.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests.size());
    }

    @Test
    public void unreachablePhoneToasts() {
        // The screen's own client then fails with NETWORK_ERROR, so no request reaches the phone,
        // the progress bar stays visible and the summary stays empty.
        GoogleApiClient.setPhoneReachable(false);
        KentekenActivity activity = start("AB12CD");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Connectie met telefoon mislukt", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kenteken_ProgressBar).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.kenteken_SamenvattingView)).getText().toString());
    }
}
