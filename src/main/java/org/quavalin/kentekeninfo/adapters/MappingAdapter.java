/*
 * Renders the cached mappings as groups of tappable filter rows inside a given LinearLayout. show
 * reads Cache.getMapping and rebuilds the layout with one headed group per Mapping. Each filter
 * row reports its Filter to the FilterCallback when tapped. addFilter is the overridable step, so
 * subclasses change the row while the group building and the list walk stay here.
 */
package org.quavalin.kentekeninfo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.interfaces.FilterCallback;
import org.quavalin.kentekeninfo.model.Cache;
import org.quavalin.kentekeninfo.model.Filter;
import org.quavalin.kentekeninfo.model.Mapping;

public class MappingAdapter {

    private FilterCallback callback;
    protected LayoutInflater inflater;
    /**
     * Replaced on every show; null until the first call.
     */
    private List<Mapping> mappings;
    protected LinearLayout layout;

    public MappingAdapter(Context context, LinearLayout layout) {
        this.layout = layout;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCallback(FilterCallback filterCallback) {
        this.callback = filterCallback;
    }

    public void show() {
        // If the cache has no mapping yet, the layout stays as it was, including any earlier rows.
        mappings = Cache.getMapping();
        if (mappings != null) {
            // Clear the layout before filling it
            layout.removeAllViews();
            addMappings();
        }
    }

    private void addMappings() {
        for (Mapping mapping : mappings) {
            addMapping(mapping);
        }
    }

    private void addMapping(Mapping mapping) {

        // Add mapping view
        View mappingGroup = inflater.inflate(R.layout.layout_mapping_group, layout, false);

        // Set header text
        TextView headerView = mappingGroup.findViewById(R.id.headerView);
        // Marked as a heading so screen readers can jump between groups.
        Accessibility.setAccessibilityHeading(headerView, true);
        headerView.setText(mapping.getName());

        // Add filters
        LinearLayout filtersLayout = mappingGroup.findViewById(R.id.filtersLayout);
        addFilters(filtersLayout, mapping.getFilters());

        // Finally, add the layout
        layout.addView(mappingGroup);
    }

    private void addFilters(LinearLayout filtersLayout, List<Filter> filters) {
        // filters must be non-null; an empty list gives a header with no rows.
        for (Filter filter : filters) {
            addFilter(filtersLayout, filter);
        }
    }

    /**
     * Called for each Filter through dynamic dispatch, so an override replaces the row in every
     * group.
     */
    protected void addFilter(LinearLayout mappingLayout, Filter filter) {

        // Add mapping view
        View mappingFilter = inflater.inflate(R.layout.layout_mapping_filter, mappingLayout, false);
        mappingFilter.setOnClickListener(new FilterClickListener(filter));

        // Set content description, set as button
        Accessibility.setAccessibilityLabel(mappingFilter, filter.getName());
        Accessibility.setAccessibilityButton(mappingFilter, true);

        TextView filterTextView = mappingFilter.findViewById(R.id.filterTextView);
        filterTextView.setText(filter.getName());

        // Add mapping layout to parent
        mappingLayout.addView(mappingFilter);
    }

    protected class FilterClickListener implements View.OnClickListener {

        private Filter filter;

        public FilterClickListener(Filter filter) {
            this.filter = filter;
        }

        @Override
        public void onClick(View view) {
            // callback is read at click time; without one, taps do nothing.
            if (callback != null) {
                callback.onFilterClick(filter);
            }
        }
    }
}
