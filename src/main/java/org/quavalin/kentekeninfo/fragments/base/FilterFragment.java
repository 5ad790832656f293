/*
 * Adds a search box above the grid and sends every text change and every submit to the subclass's
 * filter method. It hides the soft keyboard whenever another activity starts, a result returns or
 * the fragment is destroyed, so the keyboard doesn't linger across screens.
 */
package org.quavalin.kentekeninfo.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;

import org.quavalin.kentekeninfo.R;

@SuppressWarnings("unused")
public abstract class FilterFragment extends EndlessFragment
{
	private static final String TAG = "FilterFragment";

	protected TextView placeholder;
	protected SearchView searchView;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		// super runs first because it inflates the layout and sets up the grid and refresh layout
		// that this view tree contains.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Tekst die getoond wordt als de lijst leeg is.
		placeholder = rootView.findViewById(R.id.placeholder);

		searchView = rootView.findViewById(R.id.searchView);
		// Keeps the field expanded instead of collapsed to an icon; clearFocus below stops the
		// keyboard from opening when the screen appears.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new QueryListener());

		searchView.clearFocus();
		searchView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

		// search_src_text is the SearchView's inner text field; if it isn't found, the default
		// font and size stay.
		TextView textView = searchView.findViewById(R.id.search_src_text);

		if (textView != null)
		{
			Typeface nunitoTypeface = ResourcesCompat.getFont(getActivity(), R.font.nunito_semibold);
			textView.setTypeface(nunitoTypeface);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.big_fontsize));
		}

		// Called last so that subclasses can set the hint on the searchView assigned above.
		updateQueryHint();

		return rootView;
	}

	protected void hideKeyboard()
	{
		Log.d(TAG, "Programatically hiding keyboard!");

		// searchView is null before the view is created, so an early startActivity or onDestroy
		// skips the keyboard work.
		if (searchView != null)
		{
			searchView.clearFocus();

			InputMethodManager imm = (InputMethodManager)getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
	}

	// Verberg het keyboard bij het openen en sluiten van schermen.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		hideKeyboard();

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startActivity(Intent intent)
	{
		hideKeyboard();

		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		hideKeyboard();

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onDestroy()
	{
		hideKeyboard();

		super.onDestroy();
	}

	protected @Nullable
	String getConstraint()
	{
		// Returns null until the view exists, and otherwise the current text, which is empty when
		// nothing is typed.
		if (searchView != null)
			return searchView.getQuery().toString();

		return null;
	}

	public abstract void updateQueryHint();

	public abstract void filter(String newText);

	private class QueryListener implements SearchView.OnQueryTextListener
	{
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			filter(query);

			// Returning false leaves the SearchView's own default handling in place.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			filter(newText);

			return false;
		}
	}
}
