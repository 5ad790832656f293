/*
 * Shared base for the app's fragments. It inflates the subclass's layout, reports screens and
 * events to Firebase Analytics, and provides helpers for the action bar, connectivity checks,
 * toasts and opening links. Values passed between screens travel as extras on the host activity's
 * Intent: the put methods write them and the get methods read them back under the same keys. A
 * link containing "/rapport/" opens RapportActivity inside the app. Any other link goes to a
 * Custom Tab, and falls back to a plain browser when launching the tab throws.
 */
package org.quavalin.kentekeninfo.fragments.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.activities.RapportActivity;
import org.quavalin.kentekeninfo.model.Filter;
import org.quavalin.kentekeninfo.tools.Formatter;

@SuppressWarnings("unused")
public abstract class BaseFragment extends DialogFragment
{
	private static final String TAG = "BaseFragment";

	/**
	 * Assigned in onCreate, and sendScreen and sendEvent use it without a null check, so they must
	 * not run before onCreate.
	 */
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Extra keys shared by the put and get helpers below, so the sending and receiving screens
	 * agree on names.
	 */
	private static final String intent_id = "intent_id";
	private static final String intent_kenteken = "kenteken";
	private static final String intent_selections = "selections";
	private static final String intent_filter = "filter";
	private static final String intent_key = "key";
	private static final String intent_value = "value";
	private static final String intent_soort = "soort";

	public abstract int getLayoutId();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		// isDialog returns false by default, so the fragment embeds its view unless a subclass
		// overrides it to return true and be shown as a dialog.
		super.onCreate(savedInstanceState);

		// Initialiseer de 'Firebase Analytics'
		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

		// Is de fragment een 'DialogFragment'?
		setShowsDialog(isDialog());
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		// A screen view is reported each time the view is created, under the runtime class name,
		// so every subclass is logged under its own name.
		sendScreen();

		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		// The style is set before super builds the dialog, because it only affects dialogs created
		// after it is set.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Theme);

		return super.onCreateDialog(savedInstanceState);
	}

	public void sendScreen()
	{
		String screenName = this.getClass().getName();
		Log.d(TAG, "Send screen: " + screenName);
		firebaseAnalytics.setCurrentScreen(getActivity(), screenName, null);
	}

	public void sendEvent(String eventName, String id)
	{
		Log.d(TAG, "Send event: " + eventName + ", id: " + id);

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		firebaseAnalytics.logEvent(eventName, bundle);
	}

	/**
	 * Serializes any object to JSON with Gson and sends that text as the item id, so models can be
	 * logged without a custom format.
	 */
	public void sendEvent(String eventName, Object object)
	{
		// Het object wordt als JSON-tekst meegestuurd.
		String id = new Gson().toJson(object);

		if (id != null)
			sendEvent(eventName, id);
	}

	/**
	 * Returns null when the host isn't an AppCompatActivity or has no support action bar, so
	 * callers must check the result.
	 */
	protected @Nullable
	ActionBar getActionBar()
	{
		FragmentActivity activity = getActivity();

		if (activity instanceof AppCompatActivity)
		{
			ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();

			if (actionBar != null)
				return actionBar;
		}

		return null;
	}

	protected boolean isDialog()
	{
		return false;
	}

	/**
	 * Counts a network that is still connecting as available; with no ConnectivityManager or no
	 * active network it returns false.
	 */
	protected boolean haveInternet()
	{
		ConnectivityManager connectivityManager =
			(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = null;

		if (connectivityManager != null)
			networkInfo = connectivityManager.getActiveNetworkInfo();

		return null != networkInfo && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Posting through runOnUiThread lets background code call this; when no activity is attached
	 * the message is only logged.
	 */
	protected void logToast(final String message)
	{
		Log.d(TAG, message);

		Activity activity = getActivity();

		if (activity != null)
		{
			activity.runOnUiThread(() ->
			{
				// Toast die de gebruiker meldingen kan geven.
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			});
		}
	}

	// Methode verkrijgt het intent waarmee de activity is gestart.
	private Intent getIntent()
	{
		// Needs an attached activity; every getter below goes through here, so they read the
		// activity's launch extras rather than fragment arguments.
		return getActivity().getIntent();
	}

	protected long getKentekenID()
	{
		// Returns -1 when the launching intent carries no ID.
		return getIntent().getLongExtra(intent_id, -1);
	}

	protected @Nullable
	String getKenteken()
	{
		return getIntent().getStringExtra(intent_kenteken);
	}

	protected @Nullable
	String getSoort()
	{
		return getIntent().getStringExtra(intent_soort);
	}

	protected @Nullable
	Filter getFilter()
	{
		// The cast expects the value stored by putFilter; a missing extra yields null.
		return (Filter)getIntent().getSerializableExtra(intent_filter);
	}

	protected @Nullable
	String getKey()
	{
		return getIntent().getStringExtra(intent_key);
	}

	protected @Nullable
	String getValue()
	{
		return getIntent().getStringExtra(intent_value);
	}

	/**
	 * The caller supplies the intent of the screen being started, and the receiving fragment reads
	 * the value back with the matching getter.
	 */
	protected void putKentekenID(Intent intent, long id)
	{
		intent.putExtra(intent_id, id);
	}

	protected void putKenteken(Intent intent, String kenteken)
	{
		intent.putExtra(intent_kenteken, kenteken);
	}

	protected void putSelections(Intent intent, ArrayList<String> selections)
	{
		intent.putStringArrayListExtra(intent_selections, selections);
	}

	protected void putSoort(Intent intent, String soort)
	{
		intent.putExtra(intent_soort, soort);
	}

	protected void putFilter(Intent intent, Filter filter)
	{
		intent.putExtra(intent_filter, filter);
	}

	protected void putKey(Intent intent, String key)
	{
		intent.putExtra(intent_key, key);
	}

	protected void putValue(Intent intent, String value)
	{
		intent.putExtra(intent_value, value);
	}

	protected void openUrl(String urlString)
	{
		/*
		Gaat de link naar rapportages, dan opent deze In-App, anders opent deze
		een custom tabs via een browser.
		 */
		if (urlString.contains("/rapport/"))
			openRapport(urlString);
		else
			openWebsite(urlString);
	}

	private void openRapport(String urlString)
	{
		// For a path ending in /rapport/AB12CD with the query a=1&b, the plate is AB12CD and the
		// selections are a and b; only parameter names are kept and their values are dropped.
		final Uri url = Uri.parse(urlString);
		String kenteken = url.getLastPathSegment();
		ArrayList<String> selections = new ArrayList<>(url.getQueryParameterNames());

		Intent intent = new Intent(getActivity(), RapportActivity.class);
		putKenteken(intent, kenteken);
		putSelections(intent, selections);
		startActivity(intent);

		// The plate is logged after passing through Formatter.formatKenteken, not in the form it
		// had in the link.
		sendEvent("kenteken_rapport", Formatter.formatKenteken(kenteken));
	}

	private void openWebsite(String urlString)
	{
		// The event is sent before opening, so it is logged even when neither a tab nor a browser
		// can show the page.
		sendEvent("website_open", urlString);

		try
		{
			openCustomTab(urlString);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			openBrowser(urlString);
		}
	}

	private void openCustomTab(String urlString)
	{
		Activity activity = getActivity();

		// Without an attached activity nothing opens and nothing is thrown, so openWebsite's
		// browser fallback is not reached either.
		if (activity != null)
		{
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

			builder.setToolbarColor(ContextCompat.getColor(activity, R.color.kenteken_blauw));
			builder.setShowTitle(true);

			CustomTabsIntent customTabsIntent = builder.build();
			customTabsIntent.intent.putExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, false);
			customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(
				Intent.URI_ANDROID_APP_SCHEME + "//" + activity.getPackageName()));
			customTabsIntent.launchUrl(getActivity(), Uri.parse(urlString));
		}
	}

	private void openBrowser(String urlString)
	{
		// Toon een browser met de website-link.
		PackageManager packageManager = getActivity().getPackageManager();
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// resolveActivity checks first that some app can handle the link, so a missing browser
		// leads to a toast instead of an exception.
		if (packageManager != null && browserIntent.resolveActivity(packageManager) != null)
			startActivity(browserIntent);
		else
			logToast("Het is niet gelukt om de browser te openen.");
	}
}
