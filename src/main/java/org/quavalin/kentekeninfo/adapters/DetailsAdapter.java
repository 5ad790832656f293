/*
 * Builds a details screen by inflating views straight into a given LinearLayout instead of using a
 * list adapter. Callers clear it, then add a summary group and attribute groups, and views appear
 * in call order. Each group inflates a titled group layout whose child layout gets one row per
 * Attribuut. A row is a plain name and description pair, or, for key affiliate, a clickable row
 * whose click hands the name and value to the DetailsCallback.
 */
package org.quavalin.kentekeninfo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.interfaces.DetailsCallback;
import org.quavalin.kentekeninfo.model.Attribuut;

public class DetailsAdapter {

    private static final String EVENT = "KentekenDetails";
    private static final int REQUEST_CODE = 9001;

    private Activity activity;
    private DetailsCallback callback;
    private LayoutInflater inflater;
    private LinearLayout layout;

    public DetailsAdapter(Activity activity, LinearLayout layout) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.layout = layout;
    }

    public void setCallback(DetailsCallback callback) {
        // Read at click time, so it can be set after the rows exist; with none set, link clicks do
        // nothing.
        this.callback = callback;
    }

    public void clear() {
        // Drops every group, so the addSummary and addGroup calls that follow start from an empty
        // screen.
        layout.removeAllViews();
    }

    public void addSummary(String description) {

        // Add group parent
        View groupLayout = inflater.inflate(R.layout.layout_kenteken_group, layout, false);
        TextView titleView = groupLayout.findViewById(R.id.titleView);
        titleView.setText("Samenvatting");
        LinearLayout childLayout = groupLayout.findViewById(R.id.childLayout);

        // Add description
        View descriptionLayout = inflater.inflate(R.layout.layout_kenteken_text, childLayout, false);
        TextView descriptionTextView = descriptionLayout.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(description);

        // Add description as pair to group
        childLayout.addView(descriptionLayout);

        // Finally, add group layout to parent
        layout.addView(groupLayout);
    }

    /**
     * Each call appends a new group after the existing ones; an empty list gives a titled group
     * with no rows.
     */
    public void addGroup(String groupTitle, List<Attribuut> pairs) {

        // Add group parent
        View groupLayout = inflater.inflate(R.layout.layout_kenteken_group, layout, false);
        TextView titleView = groupLayout.findViewById(R.id.titleView);
        titleView.setText(groupTitle);
        LinearLayout childLayout = groupLayout.findViewById(R.id.childLayout);

        // Add all pairs to group
        addChildren(childLayout, pairs);

        // Finally, add group layout to parent
        layout.addView(groupLayout);
    }

    private void addChildren(LinearLayout layout, List<Attribuut> pairs) {
        int pairCount = pairs.size();
        if (pairCount > 0) {
            for (int pairIndex = 0; pairIndex < pairCount; pairIndex++) {
                Attribuut pair = pairs.get(pairIndex);
                String key = pair.getKey();
                // matches needs the whole key to equal affiliate. A key like affiliate_link
                // becomes an ordinary pair row, and so does a null key.
                if (key != null && key.matches("affiliate")) {
                    addURL(layout, pair, pairIndex);
                }
                else {
                    addPair(layout, pair, pairIndex);
                }
            }
        }
    }

    private void addPair(LinearLayout layout, Attribuut pair, int pairIndex) {

        // Add pair view
        View pairLayout = inflater.inflate(R.layout.layout_kenteken_pair, layout, false);

        // Set keyView text
        TextView keyView = pairLayout.findViewById(R.id.keyView);
        keyView.setText(pair.getName());

        // Set valueView text
        TextView valueView = pairLayout.findViewById(R.id.valueView);
        valueView.setText(pair.getDescription());

        // Accessibility: set view label
        String pairDescription = String.format(Locale.GERMANY, "%s, %s", pair.getName(), pair.getDescription());
        Accessibility.setAccessibilityLabel(pairLayout, pairDescription);

        // Add pair view to (parent) layout
        layout.addView(pairLayout);
    }

    private void addURL(LinearLayout layout, Attribuut pair, int pairIndex) {

        // Add URL view
        View urlLayout = inflater.inflate(R.layout.layout_kenteken_url, layout, false);

        // Get views
        TextView urlTextView = urlLayout.findViewById(R.id.urlTextView);

        // Get name and URL
        String name = pair.getName();
        // The value, not the description, is the link target handed to the callback.
        String url = pair.getValue();

        // Set name
        urlTextView.setText(name);

        // Accessibility: set button focus
        Accessibility.setAccessibilityButton(urlTextView, true);

        // Set listener
        urlLayout.setOnClickListener(new UrlListener(name, url));

        // Add URL view to (parent) layout
        layout.addView(urlLayout);
    }

    /**
     * Captures the name and URL of each row, so each click reports its own link.
     */
    private class UrlListener implements View.OnClickListener {

        private String title;
        private String url;

        public UrlListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onUrlClick(title, url);
            }
        }
    }
}
