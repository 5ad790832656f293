/*
 * The same mapping screen, except that each filter row also lists the values currently chosen for
 * it. onSelections stores the map from filter key to names and rebuilds the whole layout through
 * show, which calls the addFilter override below.
 */
package org.quavalin.kentekeninfo.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.interfaces.SelectionsCallback;
import org.quavalin.kentekeninfo.model.Filter;

public class MappingSelectionAdapter extends MappingAdapter implements SelectionsCallback {

    /**
     * Keyed by Filter.getKey. It is null until the first onSelections, and until then rows show
     * names only.
     */
    private Map<String, List<String>> selections;

    public MappingSelectionAdapter(Context context, LinearLayout mappingLayout) {
        super(context, mappingLayout);
    }

    // SelectionsCallback

    @Override
    public void onSelections(Map<String, List<String>> selections) {
        this.selections = selections;
        super.show();
    }

    @Override
    protected void addFilter(LinearLayout mappingLayout, Filter filter) {
        View mappingFilter = inflater.inflate(R.layout.layout_mapping_filter, mappingLayout, false);
        TextView filterTextView = mappingFilter.findViewById(R.id.filterTextView);
        String name = filter.getName();
        String selectionLines = getSelections(filter);
        filterTextView.setText(name + selectionLines);
        mappingFilter.setOnClickListener(new FilterClickListener(filter));

        // Accessibility: set content description, set as button
        Accessibility.setAccessibilityLabel(mappingFilter, name + selectionLines);
        Accessibility.setAccessibilityButton(mappingFilter, true);

        // Add mapping layout to parent
        mappingLayout.addView(mappingFilter);
    }

    private String getSelections(Filter filter) {
        StringBuilder builder = new StringBuilder();
        if (selections != null && selections.containsKey(filter.getKey())) {
            List<String> selectionNames = selections.get(filter.getKey());
            if (selectionNames != null) {
                for (String selectionName : selectionNames) {
                    // Example: the name Merk with selections A and B gives Merk, then A and B on
                    // their own lines, each tab-indented and starting with a dash. No entry, or a
                    // null list, gives an empty suffix.
                    builder.append("\n\t- " + selectionName);
                }
            }
        }
        return builder.toString();
    }
}
