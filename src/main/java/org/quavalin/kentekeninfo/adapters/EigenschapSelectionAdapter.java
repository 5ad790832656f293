/*
 * Variant of EigenschapAdapter for multi-choice lists. It shows the same numbered name and count
 * row, inflated from a checkbox layout, with a check mark and an accessibility checked state that
 * follow each item's isSelected flag. getView replaces the parent's version entirely rather than
 * calling it, so a change to the shared row text must be made in both classes.
 */
package org.quavalin.kentekeninfo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.model.Eigenschap;
import org.quavalin.kentekeninfo.tools.Formatter;

public class EigenschapSelectionAdapter extends EigenschapAdapter {

    private static final String TAG = "AggregationSelectionAdapter";

    public EigenschapSelectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_eigenschap_checkbox, parent, false);
        }

        Eigenschap eigenschap = getItem(position);
        if (eigenschap != null) {
            TextView indexView = view.findViewById(R.id.indexView);
            String index = Formatter.formatIndex(position);
            indexView.setText(index);
            TextView nameView = view.findViewById(R.id.nameView);
            nameView.setText(eigenschap.getName());
            TextView countView = view.findViewById(R.id.countView);
            String count = Formatter.formatNumber(eigenschap.getCount());
            countView.setText(String.format("%sx", count));

            // Show check mark in case of selection
            ImageView checkbox = view.findViewById(R.id.checkbox);
            // Both branches are needed because rows are recycled; otherwise a view last used for a
            // selected item would keep its check mark.
            if (eigenschap.isSelected()) {
                checkbox.setVisibility(View.VISIBLE);
            }
            else {
                checkbox.setVisibility(View.GONE);
            }

            // Accessibility: set content description
            String description = String.format(Locale.GERMAN, "%s, %s resultaten, nummer %s in lijst", eigenschap.getName(), count, index);
            Accessibility.setAccessibilityLabel(view, description);
            // Announced as a checkbox rather than a button, with a checked state that matches the
            // visible mark.
            Accessibility.setAccessibilityCheckbox(view, true);
            Accessibility.setAccessibilityChecked(view, eigenschap.isSelected());
        }
        return view;
    }
}
