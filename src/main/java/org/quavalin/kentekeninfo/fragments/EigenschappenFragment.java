/*
 * Shows a searchable, paged, single-column list of property values for one filter, fetched from
 * the API, and opens the vehicle list for the value that is tapped. onCreateView wires up the
 * adapter and starts the first fetch. Refresh, search and endless scrolling each clear or extend
 * the adapter and then call getEigenschappen, which starts an EigenschapTask only while the total
 * is unknown (zero) or not yet reached. Each task sends the current adapter count as its offset,
 * so pages append in order. Its result updates totalCount, the search hint and the adapter.
 */
package org.quavalin.kentekeninfo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.kittinunf.fuel.core.FuelError;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.activities.VoertuigenActivity;
import org.quavalin.kentekeninfo.adapters.EigenschapAdapter;
import org.quavalin.kentekeninfo.api.API;
import org.quavalin.kentekeninfo.api.ApiCall;
import org.quavalin.kentekeninfo.api.responses.EigenschappenResponse;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.fragments.base.FilterFragment;
import org.quavalin.kentekeninfo.model.Eigenschap;
import org.quavalin.kentekeninfo.model.Filter;
import org.quavalin.kentekeninfo.tools.Formatter;

public class EigenschappenFragment extends FilterFragment {

    private static final String TAG = "EigenschappenFragment";
    /**
     * Set in onCreateView from getFilter. Its key selects the API query and is passed to the
     * vehicle list, and its plural name feeds the search hint.
     */
    protected Filter filter;

    protected EigenschapAdapter adapter;
    /**
     * Handed unchanged to every EigenschapTask together with the filter key and search text.
     */
    protected Map<String, List<String>> selections;

    /**
     * Total reported by the latest response. Zero means no total is known yet, which lets
     * getEigenschappen fetch whatever the adapter holds.
     */
    protected int totalCount;

    private static final int REQUEST_CODE = 2000;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filter;
    }

    @Override
    public int getColumns() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        filter = getFilter();
        // Both filter and adapter must be set before getEigenschappen, because the task reads
        // filter.getKey() and appends its results to the adapter.
        adapter = getAdapter();

        gridView.setAdapter(adapter);

        getEigenschappen();

        return view;
    }

    /**
     * Factory that subclasses can override to supply a different adapter.
     */
    protected EigenschapAdapter getAdapter() {

        return new EigenschapAdapter(getContext());
    }

    @Override
    public void onItemClicked(int position) {

        onEigenschapClick(adapter.getItem(position));
    }

    protected void onEigenschapClick(Eigenschap eigenschap) {

        Intent intent = new Intent(getActivity(), VoertuigenActivity.class);

        putKey(intent, filter.getKey());
        putValue(intent, eigenschap.getValue());

        startActivityForResult(intent, REQUEST_CODE);

        sendEvent("eigenschappen_click", eigenschap.getKey());
    }

    @Override
    public void updateQueryHint() {

        // Without a filter there is no plural name to build a hint from, so the hint is left
        // unchanged.
        if (filter == null) return;

        // With a total of 1234 the hint reads Doorzoek, then the formatted count, then the
        // lower-cased plural. With zero the count is left out.
        if (totalCount > 0) {
            searchView.setQueryHint(String.format("Doorzoek %s %s", Formatter.formatNumber(totalCount), filter.getPlural().toLowerCase()));
        } else {
            searchView.setQueryHint(String.format("Doorzoek %s", filter.getPlural().toLowerCase()));
        }
    }

    @Override
    public int getAdapterCount() {

        return (adapter != null) ? adapter.getCount() : 0;
    }

    @Override
    public void refresh() {

        // Clearing first makes the next request start at offset zero, because the task sends the
        // adapter count as its offset.
        adapter.clear();
        searchView.setQuery("", false);
        getEigenschappen();
    }

    @Override
    public void onEndlessScroll() {

        // Fetches another page only while fewer items are loaded than the last total. For example,
        // 50 loaded of 120 fetches again from offset 50, while 120 of 120 does nothing.
        if (getAdapterCount() < totalCount) {

            getEigenschappen();
        }
    }

    @Override
    public void filter(String value) {

        // After clearing, the count is zero, so the guard in getEigenschappen always passes and
        // the new search starts at offset zero.
        adapter.clear();
        getEigenschappen();

        sendEvent("eigenschappen_filter", value);
    }

    private void getEigenschappen() {

        // Passes when no total is known or more items remain. A total of zero lets a request run
        // even when the adapter already holds items.
        if ((totalCount == 0) || (getAdapterCount() < totalCount)) {

            if (haveInternet()) {

                executeTask();

            } else {

                logToast(getString(R.string.error_network));
            }
        }
    }

    private void executeTask() {

        // The constructor arguments are evaluated now, so the offset is the number of items
        // already shown when the request starts.
        new EigenschapTask(filter, getConstraint(), selections, getAdapterCount()).run();
    }

    /**
     * Keeps the parameters it was created with, so onPostExecute can compare the text it requested
     * with the current search text.
     */
    private class EigenschapTask extends ApiCall<EigenschappenResponse> {

        private Filter filter;
        private String text;
        private Map<String, List<String>> selections;
        private int count;

        private EigenschapTask(Filter filter, String text, Map<String, List<String>> selections, int count) {

            this.filter = filter;
            this.text = text;
            this.selections = selections;
            this.count = count;
        }

        @Override
        protected void onPreExecute() {

            // The hint is updated before the response arrives, so it still uses the previous
            // totalCount.
            startRefreshing();
            updateQueryHint();
        }

        @Override
        protected void doInBackground() {

            // The task itself is passed as the callback for this request.
            API.getEigenschappen(filter.getKey(), text, selections, count, this);
        }

        @Override
        protected void onPostExecute(EigenschappenResponse response, FuelError error) {

            // Stopped before any check, so the indicator also ends for errors and for responses
            // that are dropped.
            stopRefreshing();

            if (response != null) {

                // Prevent using data from a former search (due to delay)
                String constraint = getConstraint();

                // Drops a response when the current search text differs from the one it was
                // requested for.
                if ((constraint != null) && (text != null) && !constraint.equals(text)) return;

                // The total is replaced rather than summed, since each page reports the full
                // total.
                totalCount = response.getTotal();

                updateQueryHint();

                adapter.addAll(response.getEigenschappen());

                // Only searches with non-empty text announce a result count, so plain paging stays
                // silent.
                if ((constraint != null) && (constraint.length() > 0)) {

                    Accessibility.announce(getContext(), String.format(Locale.GERMANY, "%s zoekresultaten", Formatter.formatNumber(response.getTotal())));
                }

            } else if (error != null) {

                // A 404 means nothing matches the filter and gets a fixed message. Other errors
                // show their own message. When both response and error are null, nothing is shown.
                if (error.getResponse().getStatusCode() == 404) {

                    logToast("Helaas, er zijn geen eigenschappen gevonden die voldoen aan het filter.");

                } else {

                    logToast(error.getLocalizedMessage());
                }
            }
        }
    }
}
