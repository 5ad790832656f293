/*
 * Wraps the content in a SwipeRefreshLayout whose pull gesture goes through RefreshListener to
 * onPullToRefresh and then to the refresh method that subclasses implement. startRefreshing and
 * stopRefreshing let loading code show and hide the spinner.
 */
package org.quavalin.kentekeninfo.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.interfaces.Refresh;

public abstract class RefreshFragment extends BaseFragment implements Refresh
{
	private static final String TAG = "RefreshFragment";

	protected SwipeRefreshLayout refreshLayout;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		// 'Pull-To-Refresh' configureren.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Zet primary kleuren voor bij de 'Pull-To-Refresh'.
		int[] colors = new int[]{
			ResourcesCompat.getColor(getResources(), R.color.kenteken_blauw, null)};

		refreshLayout = rootView.findViewById(R.id.refreshLayout);
		refreshLayout.setColorSchemeColors(colors);
		refreshLayout.setOnRefreshListener(new RefreshListener());

		return rootView;
	}

	public void startRefreshing()
	{
		if (refreshLayout != null)
		{
			// Posting delays the change until the layout runs its message queue, so it also works
			// when called before the view is laid out.
			refreshLayout.post(() -> refreshLayout.setRefreshing(true));
		}
	}

	public void stopRefreshing()
	{
		if (refreshLayout != null)
		{
			// The spinner is switched off at once and again through the queue, so a start that was
			// posted earlier cannot leave it running.
			refreshLayout.post(() -> refreshLayout.setRefreshing(false));
			refreshLayout.setRefreshing(false);
		}
	}

	public void onPullToRefresh()
	{
		refresh();
	}

	@Override
	public abstract int getLayoutId();

	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh()
		{
			onPullToRefresh();
		}
	}
}
