/*
 * Shows Voertuig items as list rows inflated from layout_voertuig. Each row gets a plate view,
 * name and date text, and a spoken label built from the same values. getView remembers the last
 * non-null parent it was given, and getParent returns it.
 */
package org.quavalin.kentekeninfo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.model.Voertuig;
import org.quavalin.kentekeninfo.tools.Kentekenplaat;

@SuppressWarnings("boxing")
public class VoertuigAdapter<T extends Voertuig> extends ArrayAdapter<T> {
	private static final String	TAG	= "VoertuigAdapter";

	private LayoutInflater			inflater;

	private ViewGroup								parent;

	public VoertuigAdapter (final Context ctx) {
		// The list starts empty and is filled through the ArrayAdapter add methods; rows come from
		// the overridden getView below.
		super (ctx, -1, new ArrayList<T> ());

		// With this on, each add, remove or clear calls notifyDataSetChanged by itself.
		setNotifyOnChange (true);

		inflater = LayoutInflater.from (ctx);
	}

	public ViewGroup getParent () { return parent; }

	@Override
	public View getView (final int position, View convertView, final ViewGroup parent) {
		// Only a non-null parent replaces the stored one, so getParent keeps returning the last
		// real container.
		if (parent != null) this.parent = parent;
		// A recycled row is reused as it is; a new one is inflated with attachToRoot false because
		// the list view attaches it itself.
		if (convertView == null) convertView = inflater.inflate (R.layout.layout_voertuig, parent, false);

		final Voertuig voertuig = getItem (position);

		if (voertuig != null) {
			final LinearLayout kentekenplaatLayout = convertView.findViewById (R.id.kentekenplaatLayout);
			// A recycled row still holds the previous item's plate view, so it is cleared before
			// the new plate is added.
			kentekenplaatLayout.removeAllViews ();
			kentekenplaatLayout.addView (Kentekenplaat.get (inflater, voertuig));

			final TextView nameView = convertView.findViewById (R.id.nameView);
			final String name = voertuig.getFormattedNaam ();
			nameView.setText (name);

			final TextView dateView = convertView.findViewById (R.id.dateView);
			final String date = voertuig.getFormattedDatum ();
			dateView.setText (date);

			final LinearLayout voertuigLayout = convertView.findViewById (R.id.voertuigLayout);
			// The label joins the unformatted plate, the name and the date, separated by a comma
			// and a space.
			final String accessibilityLabel = String.format ("%s, %s, %s", voertuig.getKentekenplaat (), name, date);
			Accessibility.setAccessibilityLabel (voertuigLayout, accessibilityLabel);
			Accessibility.setAccessibilityButton (voertuigLayout, true);
		}

		return convertView;
	}
}
