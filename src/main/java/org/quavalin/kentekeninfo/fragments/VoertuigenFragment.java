/*
 * Shows a growing grid of vehicles fetched from the API for a filter, starting from the single
 * key/value pair given by getKey and getValue. The selections map is shared by the filter dialog,
 * refresh and every request; when it is empty, getSelections seeds it with that key/value pair.
 * Each fetch passes the number of vehicles already shown, appends the reply to the adapter and
 * stores the server's total, which decides whether endless scrolling loads more. Tapping a vehicle
 * stores its plate through DbHandler and opens KentekenActivity with the row id, plate and kind.
 */
package org.quavalin.kentekeninfo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.kittinunf.fuel.core.FuelError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.adapters.VoertuigAdapter;
import org.quavalin.kentekeninfo.api.API;
import org.quavalin.kentekeninfo.api.ApiCall;
import org.quavalin.kentekeninfo.api.responses.VoertuigenResponse;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.dialogs.MappingDialog;
import org.quavalin.kentekeninfo.fragments.base.EndlessFragment;
import org.quavalin.kentekeninfo.interfaces.SelectionsCallback;
import org.quavalin.kentekeninfo.model.Voertuig;

public class VoertuigenFragment extends EndlessFragment implements SelectionsCallback {
    private static final String TAG = "VoertuigFragment";

    protected VoertuigAdapter<Voertuig> adapter;

    private MappingDialog dialog;

    private String key;
    private String value;
    private Map<String, List<String>> selections;

    /**
     * Total reported by the latest successful reply; it stays 0 until the first reply, so until
     * then getVoertuigen fetches only while the grid is empty.
     */
    private int totalCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = super.onCreateView(inflater, container, savedState);
        setHasOptionsMenu(true);

        key = getKey();
        value = getValue();

        // Starts empty; the first fetch fills it through getSelections.
        selections = new HashMap<>();

        adapter = new VoertuigAdapter<>(getActivity());

        gridView.setAdapter(adapter);
        getVoertuigen();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            Log.d(TAG, "FilterDialog tonen");
            showFilterDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Dialog
    private void showFilterDialog() {
        dialog = MappingDialog.newInstance(new Bundle());
        dialog.setSelections(selections);
        dialog.setCallback(this);

        dialog.show(getFragmentManager(), "FilterDialog");
        // Commits the dialog transaction right away instead of leaving it queued.
        getFragmentManager().executePendingTransactions();
    }

    // Dialog callback (selections)
    @Override
    public void onSelections(Map<String, List<String>> selections) {
        Log.d(TAG, "onSelections: " + selections);

        this.selections = selections;

        sendEvent("voertuigen_filter", selections);

        // Emptying the adapter first makes the count 0, so getVoertuigen fetches whatever
        // totalCount says, and the new filter's results start from the first item.
        adapter.clear();
        getVoertuigen();
    }

    @Override
    public void refresh() {
        // With the map empty, the next getSelections call falls back to the fragment's own key and
        // value.
        selections.clear();

        adapter.clear();

        getVoertuigen();
    }

    private Map<String, List<String>> getSelections() {
        // For key K and value V the map becomes {K=[V]}; a filter chosen in the dialog is left
        // untouched.
        if (selections.isEmpty()) {
            ArrayList<String> values = new ArrayList<>();
            values.add(value);

            selections.put(key, values);
        }

        return selections;
    }

    private void getVoertuigen() {
        int count = getAdapterCount();

        // Fetches when nothing is shown yet or when the server reported more; with 40 shown of 120
        // it fetches, with 120 of 120 it does nothing.
        if (count == 0 || (count < totalCount)) {
            if (haveInternet()) {
                executeTask();
            } else {
                logToast(getString(R.string.error_network));
            }
        }
    }

    private void executeTask() {
        // The current item count is captured when the task is built, so the request asks for items
        // after those already shown.
        new VoertuigenTask(getSelections(), getAdapterCount()).run();
    }

    private class VoertuigenTask extends ApiCall<VoertuigenResponse> {
        private Map<String, List<String>> selections;
        private int count;

        private VoertuigenTask(Map<String, List<String>> selections, int count) {
            this.selections = selections;
            this.count = count;
        }

        @Override
        protected void onPreExecute() {
            startRefreshing();
        }

        @Override
        protected void doInBackground() {
            API.getVoertuigen(selections, count, this);
        }

        @Override
        protected void onPostExecute(VoertuigenResponse response, FuelError error) {
            stopRefreshing();

            if (response != null) {
                // Overwritten by every reply, so a new filter's total replaces the old one.
                totalCount = response.getTotal();

                adapter.addAll(response.getVoertuigen());
                adapter.notifyDataSetChanged();

            } else if (error != null) {
                // A 404 status is treated as "no vehicles match the filter" and gets a fixed
                // message; any other failure shows the library's message.
                if (error.getResponse().getStatusCode() == 404) {
                    logToast("Helaas, er zijn geen voertuigen gevonden die voldoen aan het filter.");
                } else {
                    logToast(error.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public int getColumns() {
        int maxColumns = getResources().getInteger(R.integer.voertuig_grid);

        float fontScale = getResources().getConfiguration().fontScale;

        // Larger text gives fewer columns: a maximum of 4 at font scale 1.3 gives (int) 3.07 = 3;
        // a very large scale can give 0, which the next line raises to 1.
        int columns = (int) (maxColumns / fontScale);

        return Math.max(columns, 1);
    }

    @Override
    public int getAdapterCount() {
        // Guards calls made before onCreateView has created the adapter.
        if (adapter != null) {
            return adapter.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onEndlessScroll() {
        if (getAdapterCount() < totalCount) {
            getVoertuigen();
        }
    }

    @Override
    public void onItemClicked(int position) {
        Voertuig voertuig = adapter.getItem(position);

        onVoertuigClick(voertuig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_endless;
    }

    private void onVoertuigClick(Voertuig voertuig) {
        Log.d(TAG, "Geklikt op een voertuig");

        if (voertuig != null) {
            String kenteken = voertuig.getKenteken();

            DbHandler dbHandler = new DbHandler(getActivity());

            // The row id returned for the stored plate goes to KentekenActivity together with the
            // plate and kind.
            long kentekenID = dbHandler.addKenteken(kenteken);

            Intent i = new Intent(getActivity(), KentekenActivity.class);

            putKentekenID(i, kentekenID);
            putKenteken(i, kenteken);
            putSoort(i, voertuig.getSoort());

            startActivity(i);

            sendEvent("voertuigen_click", voertuig.getKentekenplaat());
        }
    }
}
