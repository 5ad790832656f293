/*
 * Shows a list of stored Kenteken records, which a subclass supplies through retrieveKentekens, in
 * the grid that the superclass chain builds. The search box filters the list, and pull-to-refresh
 * reloads it. When the view is created, the records are loaded by a KentekenTask: it shows the
 * refresh spinner, fetches the records on a pool thread, then fills the adapter and updates the
 * placeholder on the UI thread. A click opens KentekenActivity with the ID, plate and soort as
 * extras. A long click opens a KentekenDialog, whose favorite and delete results make MainActivity
 * reload its lists.
 */
package org.quavalin.kentekeninfo.fragments.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.quavalin.kentekeninfo.MainActivity;
import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.adapters.KentekenAdapter;
import org.quavalin.kentekeninfo.dialogs.KentekenDialog;
import org.quavalin.kentekeninfo.interfaces.DatabaseCallback;
import org.quavalin.kentekeninfo.interfaces.Refresh;
import org.quavalin.kentekeninfo.model.Kenteken;

@SuppressWarnings("unused")
public abstract class DatabaseFragment extends FilterFragment implements DatabaseCallback, Refresh
{
	private static final String TAG = "DatabaseFragment";

	/**
	 * Request code for KentekenActivity; when that screen returns, FilterFragment.onActivityResult
	 * hides the keyboard.
	 */
	private static final int REQUEST_CODE = 1000;

	protected TextView placeholder;
	protected KentekenAdapter adapter;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		// super builds the grid, search box and refresh layout, so gridView and searchView exist
		// before the adapter is attached below.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		placeholder = rootView.findViewById(R.id.placeholder);

		adapter = new KentekenAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new KentekenLongClickListener());

		getKentekens();

		return rootView;
	}

	@Override
	public int getColumns()
	{
		int numColumns;

		// Bereken de hoeveelheid kolommen gebaseerd op de grootte van het lettertype.
		numColumns = getResources().getInteger(R.integer.voertuig_grid);
		// Larger text gives fewer columns: a resource value of 4 at fontScale 1.3 gives 4 / 1.3 =
		// 3.07, cut to 3. A value of 1 at scale 1.15 gives 0, which Math.max raises back to 1.
		numColumns = (int)(numColumns / getResources().getConfiguration().fontScale);
		numColumns = Math.max(numColumns, 1);

		return numColumns;
	}

	@Override
	public int getAdapterCount()
	{
		// Reports 0 until onCreateView has created the adapter.
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public void onFavorited(Kenteken kenteken)
	{
		Log.d(TAG, "onFavorited!");
		// Favoriting or deleting from the dialog asks MainActivity to reload; under any other host
		// nothing is reloaded.
		notifyReload();
	}

	@Override
	public void onDeleted(Kenteken kenteken)
	{
		Log.d(TAG, "onDeleted!");
		notifyReload();
	}

	@Override
	public void refresh()
	{
		// Before the view exists there is nothing to clear and the call does nothing; otherwise
		// the list and the search text are emptied and the records are loaded again from scratch.
		if (adapter != null)
		{
			adapter.clearAll();
			searchView.setQuery("", false);
			getKentekens();
		}
	}

	private void notifyReload()
	{
		FragmentActivity activity = getActivity();

		if (activity instanceof MainActivity)
		{
			((MainActivity)activity).reloadKentekens();
		}
	}

	@Override
	public void onPullToRefresh()
	{
		refresh();
	}

	/**
	 * Every record arrives in a single task, so reaching the end of the grid loads nothing more.
	 */
	@Override
	public void onEndlessScroll()
	{
	}

	private class KentekenLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			Log.d(TAG, "Long klik op kenteken #" + position);

			Kenteken kenteken = adapter.getItem(position);
			onKentekenLongClick(kenteken);

			// Returning true consumes the long press, so the normal item click doesn't also fire.
			return true;
		}
	}

	/**
	 * Runs on the shared pool instead of the serial default executor, so this load doesn't wait
	 * behind other AsyncTasks.
	 */
	private void getKentekens()
	{
		// Krijg de kentekens in een asynchrone task op de pool-executor.
		new KentekenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// AsyncTask die de database verkrijgt, dit doen we op een async-implementatie omdat
	// dit ietwat langer duurt, dus het is beter dat dit op de achtergrond gebeurt.
	private class KentekenTask extends AsyncTask<String, Void, ArrayList<Kenteken>>
	{
		/**
		 * Written on the background thread and read in onPostExecute; a non-null value marks the
		 * load as failed.
		 */
		private Exception exception;

		@Override
		protected void onPreExecute()
		{
			startRefreshing();
		}

		@Override
		protected ArrayList<Kenteken> doInBackground(String... strings)
		{
			try
			{
				return retrieveKentekens();
			}
			catch (Exception ex)
			{
				exception = ex;
				// On failure an empty list comes back, and onPostExecute ignores it because
				// exception is set.
				return new ArrayList<>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Kenteken> kentekens)
		{
			if (exception != null)
			{
				logToast("Fout bij het ophalen van kentekens, probeer het opnieuw." +
					"\n\nFoutmelding:" + exception.getMessage());
			} else
			{
				if (kentekens != null)
				{
					// Rows are appended, not replaced; refresh clears the adapter first so that a
					// reload doesn't duplicate them.
					adapter.addAll(kentekens);
					adapter.notifyDataSetChanged();
				}
			}

			// Both outcomes stop the spinner and check the placeholder again.
			stopRefreshing();
			updatePlaceholder();
		}
	}

	protected abstract ArrayList<Kenteken> retrieveKentekens();
	protected abstract String getTitle();
	protected abstract String getPlaceholder();

	@Override
	public int getLayoutId()
	{
		// This layout must contain placeholder, gridView, searchView and refreshLayout, which the
		// superclasses look up and use without null checks.
		return R.layout.fragment_filter;
	}

	@Override
	public void updateQueryHint()
	{
		searchView.setQueryHint(getString(R.string.hint_kenteken_merk_model));
	}

	@Override
	public void filter(String newText)
	{
		// Every text change in the search box arrives here through FilterFragment, so each
		// keystroke also logs an analytics event with the typed text.
		adapter.getFilter().filter(newText);

		sendEvent("kentekens_filter", newText);
	}

	private void updatePlaceholder()
	{
		// Shown only when the adapter reports isTotalEmpty; otherwise it is set to GONE so it
		// takes no space.
		if (adapter != null && adapter.isTotalEmpty())
		{
			placeholder.setText(getPlaceholder());
			placeholder.setVisibility(View.VISIBLE);
		} else
			placeholder.setVisibility(View.GONE);
	}

	@Override
	public void onItemClicked(int position)
	{
		Kenteken kenteken = adapter.getItem(position);
		onKentekenClick(kenteken);
	}

	private void onKentekenClick(Kenteken kenteken)
	{
		Log.d(TAG, "Geklikt op een kenteken: " + kenteken);

		if (kenteken != null)
		{
			// Toon kentekeninformatie.
			Intent intent = new Intent(getActivity(), KentekenActivity.class);
			putKentekenID(intent, kenteken.getId());
			putKenteken(intent, kenteken.getKenteken());
			putSoort(intent, kenteken.getSoort());
			// Started for a result so that FilterFragment's onActivityResult runs when the detail
			// screen closes.
			startActivityForResult(intent, REQUEST_CODE);
			sendEvent("kenteken_click", kenteken.getKentekenplaat());
		}
	}

	private void onKentekenLongClick(Kenteken kenteken)
	{
		if (kenteken != null)
		{
			KentekenDialog dialog = new KentekenDialog(getActivity(), kenteken);
			// The dialog reports favorite and delete actions back through onFavorited and
			// onDeleted.
			dialog.setCallback(this);
			dialog.show();
		}
	}
}
