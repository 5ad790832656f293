/*
 * Shows the details of one registration. A KentekenTask fetches them, the DetailsAdapter is filled
 * with a summary and grouped attributes, and a plate view is placed in the action bar. The local
 * database row in kenteken_id backs the favourite, delete and refresh actions. Refresh deletes and
 * re-adds that row, reapplies its favourite flag and fetches again. The plate is shown at most
 * once: at creation if getSoort gives a type, otherwise from the type in the response. A failed
 * fetch shows a toast and closes the activity.
 */
package org.quavalin.kentekeninfo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.github.kittinunf.fuel.core.FuelError;

import java.util.ArrayList;
import java.util.HashMap;

import org.quavalin.kentekeninfo.R;
import org.quavalin.kentekeninfo.adapters.DetailsAdapter;
import org.quavalin.kentekeninfo.api.AbstractKentekenTask;
import org.quavalin.kentekeninfo.api.responses.KentekenResponse;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.extensions.Accessibility;
import org.quavalin.kentekeninfo.fragments.base.RefreshFragment;
import org.quavalin.kentekeninfo.interfaces.DetailsCallback;
import org.quavalin.kentekeninfo.model.Attribuut;
import org.quavalin.kentekeninfo.model.Details;
import org.quavalin.kentekeninfo.tools.Formatter;
import org.quavalin.kentekeninfo.tools.Kentekenplaat;

public class KentekenFragment extends RefreshFragment implements DetailsCallback {

    private static final String TAG = "KentekenFragment";

    private DbHandler handler;

    /**
     * Lets showKentekenplaat set the custom action bar view once, although it is tried at creation
     * and again after every response.
     */
    private boolean showedKentekenplaat;

    /**
     * Database row id. Refresh replaces it with the id of the newly added row, so later favourite
     * and delete calls act on that row.
     */
    private long kenteken_id;
    private String kenteken;
    /**
     * The formatted registration is used in the share subject and in analytics events. The raw
     * kenteken goes to the task, the share text and the 404 message.
     */
    private String kentekenplaat;

    private LinearLayout detailsLayout;
    private DetailsAdapter detailsAdapter;

    private ArrayList<String> groups;
    private HashMap<String, ArrayList<Attribuut>> map;

    /**
     * Starts empty, so sharing before any response still builds a valid text.
     */
    private String samenvatting = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_kenteken;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without this call onCreateOptionsMenu is not invoked, and the favourite, delete and
        // share items never appear.
        setHasOptionsMenu(true);

        // Must exist before getDetails, because the task is built with this handler.
        handler = new DbHandler(getActivity());

        kenteken_id = getKentekenID();
        kenteken = getKenteken();
        kentekenplaat = Formatter.formatKenteken(kenteken);

        detailsLayout = view.findViewById(R.id.detailsLayout);

        groups = new ArrayList<>();
        map = new HashMap<>();

        detailsAdapter = new DetailsAdapter(getActivity(), detailsLayout);
        detailsAdapter.setCallback(this);

        getDetails();

        // This first attempt uses the type from getSoort. If that type is null, the plate waits
        // for the type in the response.
        showKentekenplaat(getSoort(), kenteken);

        return view;
    }

    @Override
    public void refresh() {

        // Clears the shown details so the refetched groups do not add to the old ones.
        detailsAdapter.clear();

        // The favourite flag is read before the delete drops the row. It is then applied to the
        // new id that addKenteken returns.
        boolean isFavoriet = handler.isFavoriet(kenteken_id);

        handler.delete(kenteken_id);

        kenteken_id = handler.addKenteken(kenteken);

        handler.setFavoriet(kenteken_id, isFavoriet);

        getDetails();
    }

    private void getDetails() {

        new KentekenTask().run();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.kenteken, menu);

        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);

        // The icon reflects the stored state each time the menu is created.
        updateFavoriteIcon(favoriteItem, handler.isFavoriet(kenteken_id));

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateFavoriteIcon(MenuItem item, boolean isFavoriet) {

        if (isFavoriet) {

            item.setIcon(R.drawable.icon_favorited_yellow);
            item.setTitle("Verwijder favoriet");

        } else {

            item.setIcon(R.drawable.icon_favorite_white);
            item.setTitle("Maak favoriet");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_favorite) {

            return onItemFavorite(item);

        } else if (id == R.id.action_delete) {

            return onItemDelete(item);

        } else if (id == R.id.action_share) {

            return onItemShare(item);

        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    private boolean onItemFavorite(MenuItem item) {

        // toggleFavoriet returns the new state, which drives the icon directly.
        boolean toggled = handler.toggleFavoriet(kenteken_id);

        updateFavoriteIcon(item, toggled);

        sendEvent("kenteken_favorite", kentekenplaat);

        return true;
    }

    private boolean onItemDelete(MenuItem item) {

        handler.delete(kenteken_id);

        getActivity().finish();

        sendEvent("kenteken_delete", kentekenplaat);

        return true;
    }

    private boolean onItemShare(MenuItem item) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Kenteken gegevens: " + kentekenplaat);
        // The text holds the summary, a reference line with the raw registration and the app's
        // share text. If no response has arrived yet, the summary part is empty.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, samenvatting + "\n\nZie ook: https://voertuig.example/kenteken/" + kenteken + "\n\n" + getString(R.string.share_text));

        startActivity(Intent.createChooser(sharingIntent, "Deel kenteken gegevens via"));

        sendEvent("kenteken_share", kentekenplaat);

        return true;
    }

    @Override
    public void onUrlClick(String title, String url) {

        openUrl(url);
    }

    private void showKentekenplaat(String soort, String kenteken) {

        if (showedKentekenplaat) return;

        // A missing type or action bar leaves showedKentekenplaat false, so a later response can
        // try again.
        if ((soort != null) && (kenteken != null)) {

            ActionBar actionBar = getActionBar();

            if (actionBar != null) {

                View view = Kentekenplaat.get(getLayoutInflater(), soort, kenteken);

                view.setFocusable(true);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                Accessibility.setAccessibilityHeading(view, true);

                /// Adapt to ActionBar size ///

                TypedValue typedValue = new TypedValue();

                // Text sizes follow the action bar height. A height of 168 px gives 56 px for the
                // main text and 42 px for the two smaller lines (integer division). If the
                // attribute does not resolve or the height is zero, the layout sizes are kept.
                if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {

                    int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

                    if (actionBarHeight > 0) {

                        TextView kentekenView = view.findViewById(R.id.kenteken);

                        if (kentekenView != null) kentekenView.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionBarHeight / 3);

                        TextView kenteken1 = view.findViewById(R.id.kenteken1);

                        if (kenteken1 != null) kenteken1.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionBarHeight / 4);

                        TextView kenteken2 = view.findViewById(R.id.kenteken2);

                        if (kenteken2 != null) kenteken2.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionBarHeight / 4);
                    }
                }

                // The custom plate view takes the place of the title.
                actionBar.setCustomView(view);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                showedKentekenplaat = true;
            }
        }
    }

    private class KentekenTask extends AbstractKentekenTask {

        private KentekenTask() {

            super(handler, kenteken_id, kenteken);
        }

        @Override
        protected void onPreExecute() {

            startRefreshing();
        }

        @Override
        protected void onPostExecute(KentekenResponse response, FuelError error) {

            // Stopped first, so the indicator also ends when the activity is closed on error.
            stopRefreshing();

            if (response != null) {

                // A second chance to show the plate with the type from the response. It does
                // nothing if the plate is already shown.
                showKentekenplaat(response.getSoort(), kenteken);

                // Kept for onItemShare.
                samenvatting = response.getSamenvatting();

                detailsAdapter.addSummary(samenvatting);

                for (Details details : response.getDetails()) {

                    detailsAdapter.addGroup(details.getName(), details.getDetails());
                }

            } else if (error != null) {

                // A 404 means the registration is unknown. In either error case the activity
                // closes, since there is nothing to show. When both response and error are null,
                // the activity stays open.
                if (error.getResponse().getStatusCode() == 404) {

                    logToast("Helaas, het kenteken " + kenteken + " is (nog) niet bekend in onze database.");

                } else {

                    logToast(error.getLocalizedMessage());
                }

                requireActivity().finish();
            }
        }
    }
}
