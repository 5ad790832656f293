/*
 * Keeps the full Kenteken list apart from the rows shown, and lets a text constraint narrow what
 * is shown. addAll appends to the full list and runs the filter again with the last constraint.
 * The filter matches the plate plus the formatted name on a worker thread. publishResults then
 * replaces the shown rows and announces the hit count. The constraint field is shared by both
 * sides, so later addAll calls keep the current search.
 */
package org.quavalin.kentekeninfo.adapters;

import android.app.Activity;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.model.Kenteken;
import org.quavalin.kentekeninfo.tools.Comparer;
import org.quavalin.kentekeninfo.tools.Formatter;

public class KentekenAdapter extends VoertuigAdapter<Kenteken> implements Filterable {

    private static final String TAG = "KentekenAdapter";

    private ArrayList<Kenteken> unfilteredList;
    private KentekenFilter filter;
    /**
     * Last constraint the filter saw. It is null until the first run, and a null constraint shows
     * everything.
     */
    private CharSequence constraint;

    public KentekenAdapter(Activity activity) {
        super(activity);
        this.unfilteredList = new ArrayList<>();
        this.filter = new KentekenFilter();
    }

    @Override
    public void addAll(Collection<? extends Kenteken> collection) {
        // A new list, so a filter run still iterating the old one on its worker thread sees no change.
        ArrayList<Kenteken> list = new ArrayList<>(unfilteredList);
        list.addAll(collection);
        unfilteredList = list;
        // The rows update asynchronously once the filter publishes, not when this method returns.
        filter.filter(constraint);
    }

    public void clearAll() {
        // Only the full list is reset; the shown rows stay until the next filter run, such as the
        // next addAll.
        unfilteredList = new ArrayList<>();
    }

    public int getTotalCount() {
        // Counts the full list, not the rows currently shown after filtering.
        return unfilteredList.size();
    }

    public boolean isTotalEmpty() {
        return getTotalCount() == 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // FILTERING

    private class KentekenFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "Perform filtering: " + constraint);
            FilterResults results = new FilterResults();
            ArrayList<Kenteken> filteredList = new ArrayList<>();

            // Keep track of constraint
            KentekenAdapter.this.constraint = constraint;

            if (constraint != null && constraint.length() != 0) {
                for (Kenteken kenteken : unfilteredList) {
                    if (kenteken != null) {

                        // String to be filtered
                        String filterString = kenteken.getKentekenplaat() + " " + kenteken.getFormattedNaam();

                        // Compare to constraint
                        if (Comparer.contains(filterString, constraint.toString())) {
                            filteredList.add(kenteken);
                        }
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                results.count = unfilteredList.size();
                // A null or empty constraint returns the full list itself, not a copy.
                results.values = unfilteredList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Keep track of constraint
            KentekenAdapter.this.constraint = constraint;

            // Runs on the UI thread, and rebuilds the shown rows from scratch with the published
            // list.
            clear();
            if (results.values instanceof ArrayList) {
                ArrayList<Kenteken> values = (ArrayList<Kenteken>) results.values;
                for (Kenteken kenteken : values) {
                    add(kenteken);
                }

                // Accessibility: announce that results have been filtered
                if (constraint != null && constraint.length() > 0) {
                    Accessibility.announce(getContext(), String.format(Locale.GERMANY, "%s zoekresultaten", Formatter.formatNumber(values.size())));
                }
            }
        }
    }
}
