/*
 * Shows the values of one filter in a dialog and records which ones are chosen in a map from
 * filter key to value list. The filter comes from the fragment arguments. Each click flips a
 * value's selected flag, redraws the list, and adds or removes that value under the filter's key.
 * Apply hands the map to the registered callback before dismissing. The map arrives through
 * onSelections and is stored as given, not copied.
 */
package org.quavalin.kentekeninfo.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.adapters.EigenschapAdapter;
import org.quavalin.kentekeninfo.adapters.EigenschapSelectionAdapter;
import org.quavalin.kentekeninfo.fragments.EigenschappenFragment;
import org.quavalin.kentekeninfo.interfaces.SelectionsCallback;
import org.quavalin.kentekeninfo.model.Eigenschap;
import org.quavalin.kentekeninfo.model.Filter;

public class EigenschappenDialog extends EigenschappenFragment implements SelectionsCallback {
    private static final String TAG = "EigenschapDialog";
    private static final String EVENT = "VoertuigFilterEigenschap";

    private SelectionsCallback callback;

    public static EigenschappenDialog newInstance(Bundle arguments) {
        EigenschappenDialog fragment = new EigenschappenDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Filter getFilter() {
        // The key is a string resource, so MappingDialog.onFilterClick, which stores the filter,
        // and this reader use the same name; a missing entry makes Bundle.get return null.
        String filterKey = getString(R.string.intent_filter);
        return (Filter)getArguments().get(filterKey);
    }

    @Override
    protected EigenschapAdapter getAdapter() {
        return new EigenschapSelectionAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.cancelButton).setOnClickListener(new AnnuleerListener());
        view.findViewById(R.id.applyButton).setOnClickListener(new ToepassenListener());
        return view;
    }

    public void setCallback(SelectionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSelections(Map<String, List<String>> selections) {
        this.selections = selections;
    }

    @Override
    protected void onEigenschapClick(Eigenschap eigenschap) {
        Log.d(TAG, "Geklikt op een eigenschap");
        // The flag must be flipped first, because manageValue reads isSelected to decide between
        // adding and removing.
        toggleEigenschap(eigenschap);
        manageValue(eigenschap);
        sendEvent("filter_eigenschappen_click", eigenschap.getKey());
    }

    private void toggleEigenschap(Eigenschap eigenschap) {
        if(eigenschap.isSelected()) {
            eigenschap.setSelected(false);
        } else {
            eigenschap.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void manageValue(Eigenschap eigenschap) {
        // For filter key k and an empty map, selecting value v stores {k=[v]}. Deselecting it
        // later leaves {k=[]}, so the key stays with an empty list rather than being removed. A
        // list already in the map is edited in place.
        String key = filter.getKey();
        List<String> values = new ArrayList<>();
        if(selections.containsKey(key)) {
            values = selections.get(key);
        }

        String value = eigenschap.getValue();
        if(eigenschap.isSelected()) {
            // The contains check keeps a value from being listed twice if the same item is
            // reported selected again.
            if (!values.contains(value))
                values.add(value);
        } else if(values.contains(value)) {
            values.remove(value);
        }

        selections.put(key, values);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_eigenschap;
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
            // Without a callback the dialog only closes; this callback is the only path by which
            // the map is handed back.
            if(callback != null) {
                callback.onSelections(selections);
            }
            dismiss();
        }
    }
}
