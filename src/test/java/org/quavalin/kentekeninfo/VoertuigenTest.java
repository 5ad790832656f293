/*
 * Tests VoertuigenActivity, opened with a filter key and value. Vehicles are read from the grid
 * through getItemAtPosition. The filter menu action shows a DialogFragment tagged "FilterDialog"
 * with the same mapping rows that MappingTest reads, and tapping a row opens a second dialog
 * tagged "filter" listing that filter's values. Applying both dialogs narrows the list, and
 * tapping a vehicle opens KentekenActivity and records the plate in the history kept by DbHandler.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.activities.VoertuigenActivity;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.model.Cache;
import org.quavalin.kentekeninfo.model.Voertuig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 9: vehicles from GET /voertuigen, narrowed through MappingDialog and EigenschappenDialog. */
public class VoertuigenTest extends ApiTest {

    private VoertuigenActivity activity;
    private GridView grid;

    @Before
    public void clearCache() {
        Cache.clearMapping();
    }

    private void open(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoertuigenActivity.class)
                .putExtra("key", key).putExtra("value", value);
        activity = Robolectric.buildActivity(VoertuigenActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gridView);
    }

    private List<String> plates() {
        List<String> plates = new ArrayList<>();
        // Each grid item is cast to Voertuig, and its plate is collected in grid order.
        for (int i = 0; i < grid.getCount(); i++) plates.add(((Voertuig) grid.getItemAtPosition(i)).getKenteken());
        return plates;
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void filterDialogNarrowsListAndTapOpensDetails() {
        open("merk", "Volkswagen");
        // The filter merk=Volkswagen yields 4 vehicles.
        waitUntil(() -> grid.getCount() == 4);
        assertEquals(List.of("AB12CD", "AB34EF", "K123BB", "ZB34LP"), plates());

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        ViewGroup mapping = dialog("FilterDialog").requireView().findViewById(R.id.mappingLayout);
        waitUntil(() -> mapping.getChildCount() == 2);
        // An active filter shows in its row as the name, a newline, a tab and "- " followed by the
        // chosen value.
        assertEquals("Merk\n\t- Volkswagen", ((TextView) MappingTest.row(mapping, "Merk")).getText().toString());

        MappingTest.row(mapping, "Brandstof").performClick();
        idle(50);
        DialogFragment eigenschappen = dialog("filter");
        GridView values = eigenschappen.requireView().findViewById(R.id.gridView);
        waitUntil(() -> values.getCount() == 2);
        // Position 1 among the fuel values is Diesel, as the row text checked afterwards confirms.
        values.performItemClick(values.getAdapter().getView(1, null, values), 1, values.getItemIdAtPosition(1));
        eigenschappen.requireView().findViewById(R.id.applyButton).performClick();
        idle(50);
        assertEquals("Brandstof\n\t- Diesel", ((TextView) MappingTest.row(mapping, "Brandstof")).getText().toString());

        dialog("FilterDialog").requireView().findViewById(R.id.applyButton).performClick();
        // Brandstof=Diesel is added to Merk=Volkswagen, leaving 2 of the 4 vehicles.
        waitUntil(() -> grid.getCount() == 2);
        assertEquals(List.of("K123BB", "ZB34LP"), plates());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KentekenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ZB34LP", intent.getStringExtra("kenteken"));
        // The tapped plate must be the first history entry, read back through a new DbHandler.
        assertEquals("ZB34LP", new DbHandler(activity).getGeschiedenis().get(0).getKenteken());
    }

    @Test
    public void valueWithoutVehiclesToasts() {
        open("kleur", "Paars");
        // When no vehicle matches, a toast explains this and the grid stays empty.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Helaas, er zijn geen voertuigen gevonden die voldoen aan het filter.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getCount());
    }
}
