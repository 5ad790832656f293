/*
 * Renders Eigenschap items as numbered list rows showing a name and a count, each labelled for
 * screen readers as a button. Items arrive through ArrayAdapter's own methods, backed by the empty
 * list passed in the constructor.
 */
package org.quavalin.kentekeninfo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.model.Eigenschap;
import org.quavalin.kentekeninfo.tools.Formatter;

public class EigenschapAdapter extends ArrayAdapter<Eigenschap> {

    private static final String TAG = "EigenschapAdapter";

    protected LayoutInflater inflater;

    public EigenschapAdapter(Context context) {
        // Resource id -1 is never used, because getView inflates its own layout. The ArrayList is
        // mutable, so add and clear work.
        super(context, -1, new ArrayList<Eigenschap>());
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycles the passed view when there is one; if the item is null, a recycled view keeps
        // its old texts.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_eigenschap, parent, false);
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

            // Accessibility: set content description
            String description = String.format(Locale.GERMAN, "%s, %s resultaten, nummer %s in lijst", eigenschap.getName(), count, index);
            Accessibility.setAccessibilityLabel(view, description);
            Accessibility.setAccessibilityButton(view, true);
        }
        return view;
    }
}
