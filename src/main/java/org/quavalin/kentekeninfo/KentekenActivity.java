/*
 * Sends a licence-plate string from the launching intent to the connected phone as an urgent
 * Wearable data item, then shows the summary text that comes back. onCreate reads the extra, sets
 * up the layout-inflation callback and starts an asynchronous GoogleApiClient connection.
 * onConnected registers the data listener and puts the request, and onDataChanged passes the first
 * event holding a summary to onSamenvatting. The layout and the reply can arrive in either order,
 * so the view fields and the finished flag are shared between the two paths.
 */
package org.quavalin.kentekeninfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class KentekenActivity extends WearableActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

    private static final String TAG = "KentekenActivity";
    private static final String PATH_KENTEKEN = "/kenteken";
    private static final String KEY_KENTEKEN = "kenteken";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_SAMENVATTING = "samenvatting";
    private GoogleApiClient mGoogleApiClient;
    private TextView samenvattingView;
    private ProgressBar progressBar;

    private String samenvatting;
    /**
     * Set once a reply has been handled, whether or not it held a summary; the inflation callback
     * reads it to replay the display.
     */
    private boolean finished;
    private String kenteken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kenteken);
        // Set before any work, so every exit, including the not-found path, reports RESULT_OK to
        // the caller.
        setResult(RESULT_OK);

        Intent intent = getIntent();
        // The extra's key is the value of a string resource, so the launcher must use the same
        // resource; kenteken stays null if the extra is absent.
        kenteken = intent.getStringExtra(getString(R.string.kenteken));

        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                samenvattingView = stub.findViewById(R.id.kenteken_SamenvattingView);
                progressBar = stub.findViewById(R.id.kenteken_ProgressBar);

                // The summary may already have arrived before the layout was inflated
                if (finished) {
                    showSamenvatting();
                }
            }
        });

        Log.d(TAG, "Creating GoogleApiClient!");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApiIfAvailable(Wearable.API)
                .build();

        // Connection is asynchronous; the request is only sent from onConnected, not here.
        mGoogleApiClient.connect();

        setAmbientEnabled();
    }

    @Override
    public void finish() {
        // Disconnecting here also stops onDataChanged calls tied to this client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.finish();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected: " + bundle);
        // The listener is registered before the request goes out, so a reply to it reaches
        // onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        requestKenteken();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended: " + cause);
        Context context = getBaseContext();
        Toast.makeText(context, "Connectie met telefoon verstoord", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed: " + result);
        Context context = getBaseContext();
        Toast.makeText(context, "Connectie met telefoon mislukt", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            Log.d(TAG, "Event: " + event);

            DataItem item = event.getDataItem();
            // The event type is not checked; every event in the buffer is read as a DataMap.
            DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();

            if (dataMap.containsKey(KEY_SAMENVATTING)) {
                String samenvatting = dataMap.getString(KEY_SAMENVATTING);
                onSamenvatting(samenvatting);
                // Only the first event carrying a summary is handled; later events in the same
                // buffer are ignored.
                break;
            }
        }
    }

    private void requestKenteken() {
        // If the client has dropped, a reconnect is started, but the put below still runs at once.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(PATH_KENTEKEN);
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putString(KEY_KENTEKEN, kenteken);
        // The timestamp makes each put differ, because the Data API only reports a change when an
        // item's content changes, so repeating the same plate would otherwise not reach the phone.
        dataMap.putLong(KEY_TIMESTAMP, System.currentTimeMillis());

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        // Urgent items are synced right away instead of being batched.
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
    }

    private void onSamenvatting(String samenvatting) {
        // A summary key whose value is null counts as not found: a toast names the plate and the
        // activity closes.
        if (samenvatting == null) {
            String message = "De gegevens van kenteken " + kenteken + " zijn niet gevonden.";
            Context context = getBaseContext();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            this.samenvatting = samenvatting;
            showSamenvatting();
        }
        // Set even on the not-found path, after finish has already been called.
        finished = true;
    }

    /**
     * Either view may still be null if the reply beats inflation; the inflation callback then
     * calls this again.
     */
    private void showSamenvatting() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (samenvattingView != null) {
            samenvattingView.setText(samenvatting);
        }
    }
}
