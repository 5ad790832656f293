/*
 * Lists the available filters in a dialog and collects the values chosen for each one into a map
 * from filter key to value list. Tapping a filter opens an EigenschappenDialog for it, hands over
 * this map and registers this dialog as its callback. When that child applies, onSelections stores
 * the returned map and pushes it into the adapter. Apply then forwards the map to this dialog's
 * own callback and logs an event.
 */
package org.quavalin.kentekeninfo.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.adapters.MappingAdapter;
import org.quavalin.kentekeninfo.adapters.MappingSelectionAdapter;
import org.quavalin.kentekeninfo.fragments.MappingFragment;
import org.quavalin.kentekeninfo.interfaces.SelectionsCallback;
import org.quavalin.kentekeninfo.model.Filter;

public class MappingDialog extends MappingFragment implements SelectionsCallback {
    private static final String TAG = "MappingDialog";
    private static final String EVENT = "VoertuigFilter";
    private Map<String, List<String>> selections;

    private SelectionsCallback callback;

    public static MappingDialog newInstance(Bundle arguments) {
        MappingDialog fragment = new MappingDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected MappingAdapter getAdapter() {
        // The adapter only shows earlier selections if setSelections was called before this runs;
        // otherwise it receives null.
        MappingSelectionAdapter adapter = new MappingSelectionAdapter(getActivity(), layout);
        adapter.onSelections(selections);
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.cancelButton).setOnClickListener(new AnnuleerListener());
        view.findViewById(R.id.applyButton).setOnClickListener(new ToepassenListener());
        return view;
    }

    public void setSelections(Map<String, List<String>> selections) { this.selections = selections; }

    public void setCallback(SelectionsCallback callback) { this.callback = callback; }

    @Override
    public void onFilterClick(Filter filter) {
        Bundle arguments = new Bundle();
        String filterKey = getContext().getString(R.string.intent_filter);
        // Stored under the same resource key that EigenschappenDialog.getFilter reads back.
        arguments.putSerializable(filterKey, filter);

        EigenschappenDialog dialog = EigenschappenDialog.newInstance(arguments);
        dialog.onSelections(selections);
        dialog.setCallback(this);

        // The key string doubles as the fragment tag.
        dialog.show(getFragmentManager(), filterKey);

        sendEvent("filter_click", filter.getKey());
    }

    @Override
    public void onSelections(Map<String, List<String>> selections) {
        Log.d(TAG, "onSelections: " + selections);
        // The cast expects the adapter built by getAdapter, a MappingSelectionAdapter.
        this.selections = selections;
        ((MappingSelectionAdapter)adapter).onSelections(selections);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_mapping;
    }

    @Override
    protected boolean isDialog() {
        return true;
    }

    private class AnnuleerListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class ToepassenListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both the callback and the event need a callback to be set; the map's toString, for
            // example {k=[v]}, becomes the event value.
            if(callback != null) {
                callback.onSelections(selections);
                sendEvent("filter_selections", selections.toString());
            }
            dismiss();
        }
    }
}
