package org.quavalin.kentekeninfo.fragments.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import org.quavalin.kentekeninfo.R;

/**
 * Grid with tap handling, keyboard hiding and a scroll listener that asks for more items near the
 * end of the list.
 */
public abstract class EndlessFragment extends RefreshFragment
{
	private static final String TAG = "EndlessFragment";

	protected GridView gridView;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		// Krijg de 'GridView' zodat deze de voertuigen kan laden.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The layout must contain R.id.gridView, or this line throws.
		gridView = rootView.findViewById(R.id.gridView);
		gridView.setNumColumns(getColumns());
		gridView.setOnItemClickListener(new ItemListener());
		gridView.setOnScrollListener(new ScrollListener());
		gridView.setOnTouchListener(new TouchListener());

		return rootView;
	}

	/**
	 * This is only called when the activity handles configuration changes itself. Otherwise the
	 * fragment is recreated and onCreateView sets the columns.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Past aan hoe de gridview met kolommen getoond word als de
		// lettergrootte wordt aangepast i.v.m. met leesbaarheid of als de gebruiker
		// de telefoon van hoofdstand heeft veranderd.
		gridView.setNumColumns(getColumns());
	}

	public abstract int getColumns();

	public abstract void onEndlessScroll();

	public abstract int getAdapterCount();

	public abstract void onItemClicked(int position);

	private class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			// Verberg het keyboard als de GridView wordt aangeraakt.
			InputMethodManager inputManager =
					(InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(gridView.getWindowToken(), 0);

			// Returning false leaves the touch to the grid, so scrolling and clicks still work.
			return false;
		}
	}

	/**
	 * loading starts true, so no request is made until the first items arrive and the count rises
	 * above 0.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener
	{
		// Het aantal items na de vorige laadronde.
		private int previousTotalItemCount = 0;

		// True als we wachten (in verzoek) voor meer gegevens om te worden geladen.
		private boolean loading = true;

		// De minimale hoeveelheid mogelijke items voordat we laden.
		private int visibleThreshold = 20;

		@Override
		// Laad meer items als de gebruiker in de lijst van items naar beneden scrolt.
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
		  int totalItemCount)
		{
			// The count comes from the adapter, so it is the number of items after filtering, not
			// the grid's own count.
			totalItemCount = getAdapterCount();

			// Als de totalItemCount drastisch naar beneden zakt, betekent dit dat de lijst
			// helemaal opnieuw is geinitialiseerd. Nu we dit weten kunnen we weer herladen.
			if (totalItemCount < previousTotalItemCount)
			{
				previousTotalItemCount = totalItemCount;

				if (totalItemCount == 0)
					loading = true;
			}

			// Is het laden klaar? Update het aantal verhoogde items.
			if (loading)
			{
				if (totalItemCount > previousTotalItemCount)
				{
					loading = false;
					previousTotalItemCount = totalItemCount;
				}
			}

			// Willen we meer items?
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
			{
				Log.d(TAG, "Einde van lijst bereikt, nieuwe objecten ophalen!");

				// Even opslaan wat de hoeveelheid items is voordat we dit gaan ophalen.
				previousTotalItemCount = totalItemCount;
				loading = true;

				// Haal meer objecten op.
				onEndlessScroll();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
	}

	private class ItemListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			Log.d(TAG, "onItemClick, position=" + position);
			onItemClicked(position);
		}
	}
}
