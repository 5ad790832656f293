/*
 * Shows the API mapping through a MappingAdapter, which reports filter taps back through
 * onFilterClick. Each tap opens EigenschappenActivity for that filter. getMapping reuses a mapping
 * held in Cache and calls the API only when none is cached. MappingTask stores its result in Cache
 * before the adapter is asked to show it. Refresh and pull-to-refresh clear both the cache and the
 * layout, so the next getMapping must fetch again.
 */
package org.quavalin.kentekeninfo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.kittinunf.fuel.core.FuelError;

import java.util.List;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.activities.EigenschappenActivity;
import org.quavalin.kentekeninfo.adapters.MappingAdapter;
import org.quavalin.kentekeninfo.api.API;
import org.quavalin.kentekeninfo.api.ApiCall;
import org.quavalin.kentekeninfo.fragments.base.RefreshFragment;
import org.quavalin.kentekeninfo.interfaces.FilterCallback;
import org.quavalin.kentekeninfo.model.Cache;
import org.quavalin.kentekeninfo.model.Filter;
import org.quavalin.kentekeninfo.model.Mapping;

public class MappingFragment extends RefreshFragment implements FilterCallback {

    private static final String TAG = "MappingFragment";

    /**
     * The container the adapter draws into. It must be found before getAdapter, which receives it.
     */
    protected LinearLayout layout;
    protected MappingAdapter adapter;

    private static final int REQUEST_CODE = 2500;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mapping;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        layout = view.findViewById(R.id.mappingLayout);

        // The adapter must exist and have its callback set before getMapping, which may call show
        // immediately from the cache.
        adapter = getAdapter();
        adapter.setCallback(this);

        getMapping();

        return view;
    }

    protected MappingAdapter getAdapter() {

        return new MappingAdapter(getActivity(), layout);
    }

    @Override
    public void onPullToRefresh() {

        refresh();
    }

    @Override
    public void refresh() {

        // Clearing the cache forces a new fetch, and removing the views drops the rows from the
        // previous show.
        Cache.clearMapping();

        layout.removeAllViews();

        getMapping();
    }

    private void getMapping() {

        // A cached mapping is shown without any network check or request.
        if (!Cache.hasMapping()) {

            if (haveInternet()) {

                executeTask();

            } else {

                logToast(getString(R.string.error_network));
            }

        } else {

            adapter.show();
        }
    }

    private void executeTask() {

        new MappingTask().run();
    }

    private class MappingTask extends ApiCall<List<Mapping>> {

        @Override
        protected void onPreExecute() {

            startRefreshing();
        }

        @Override
        protected void doInBackground() {

            API.getMapping(this);
        }

        @Override
        protected void onPostExecute(List<Mapping> mappings, FuelError error) {

            stopRefreshing();

            if (mappings != null) {

                // Cached before show, so the adapter and later getMapping calls find the mapping.
                Cache.setMapping(mappings);

                adapter.show();

            } else if (error != null) {

                // The cache stays empty on error, so the next getMapping retries the request.
                logToast(error.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onFilterClick(Filter filter) {

        Intent intent = new Intent(getActivity(), EigenschappenActivity.class);

        // The chosen filter travels in the intent and is later read back by the properties screen,
        // started with request code 2500.
        putFilter(intent, filter);

        startActivityForResult(intent, REQUEST_CODE);

        sendEvent("zoek_filter", filter.getKey());
    }
}
