/*
 * Checks the filter groups that MainActivity's Zoek tab builds in mappingLayout, either from the
 * mapping fetched through the API or directly from Cache. Each group view holds a headerView and a
 * filtersLayout of TextView rows. texts flattens these into one ordered list and row finds a
 * single row by name; VoertuigenTest reuses both helpers. The mapping cache is emptied before
 * every test, so no test inherits a mapping from another.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.quavalin.kentekeninfo.activities.EigenschappenActivity;
import org.quavalin.kentekeninfo.model.Cache;
import org.quavalin.kentekeninfo.model.Filter;
import org.quavalin.kentekeninfo.model.Mapping;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the Zoek tab's filter groups from GET /mapping, cached in Cache. */
public class MappingTest extends ApiTest {

    /**
     * Cache is reached through static calls, so its mapping would otherwise carry over from test
     * to test; clearing it makes each launch start without a cached mapping.
     */
    @Before
    public void clearCache() {
        Cache.clearMapping();
    }

    /** Group headers and filter rows, in order, as "#Group" and "Filter". */
    static List<String> texts(ViewGroup layout) {
        List<String> texts = new ArrayList<>();
        for (int g = 0; g < layout.getChildCount(); g++) {
            ViewGroup group = (ViewGroup) layout.getChildAt(g);
            // Headers get a "#" prefix so that a header is never confused with a filter row of the
            // same name.
            texts.add("#" + ((TextView) group.findViewById(R.id.headerView)).getText());
            ViewGroup filters = group.findViewById(R.id.filtersLayout);
            for (int f = 0; f < filters.getChildCount(); f++) {
                texts.add(((TextView) filters.getChildAt(f)).getText().toString());
            }
        }
        return texts;
    }

    /** The filter row whose text starts with the filter's name. */
    static View row(ViewGroup layout, String name) {
        for (int g = 0; g < layout.getChildCount(); g++) {
            ViewGroup filters = layout.getChildAt(g).findViewById(R.id.filtersLayout);
            for (int f = 0; f < filters.getChildCount(); f++) {
                TextView row = (TextView) filters.getChildAt(f);
                // Matching by prefix still finds rows whose text carries chosen values; for
                // example, "Merk\n\t- Volkswagen" is found by "Merk". The first match in layout
                // order wins.
                if (row.getText().toString().startsWith(name)) return row;
            }
        }
        // The failure message lists the whole layout so it shows which rows were actually there.
        throw new AssertionError("no filter row " + name + " in " + texts(layout));
    }

    @Test
    public void filterTapOpensEigenschappenTitledByFilter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout layout = main.findViewById(R.id.mappingLayout);
        // Group views appear only once the mapping has arrived, so the test waits for the first
        // child instead of reading the layout at once.
        waitUntil(() -> layout.getChildCount() > 0);
        assertEquals(List.of("#Voertuig", "Soort", "Merk", "Model", "#Kenmerken", "Kleur", "Brandstof"), texts(layout));

        row(layout, "Kleur").performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EigenschappenActivity.class.getName(), intent.getComponent().getClassName());
        // Comparison relies on Filter's equals, with the filter built from "kleur", "Kleur" and
        // "Kleuren".
        assertEquals(new Filter("kleur", "Kleur", "Kleuren"), intent.getSerializableExtra("filter"));
        EigenschappenActivity eigenschappen = Robolectric.buildActivity(EigenschappenActivity.class, intent).setup().get();
        // The intent is the only input to this screen, so its title comes from the passed filter;
        // for this filter it must read "Kies een kleur".
        assertEquals("Kies een kleur", eigenschappen.getTitle().toString());
    }

    @Test
    public void cachedMappingShownWithoutFetching() {
        // A one-group mapping is put in the cache before launch. The shown groups must match it
        // exactly, "#Eigen" and "Merk", and not the Voertuig and Kenmerken groups of the fetched
        // mapping.
        Cache.setMapping(new ArrayList<>(List.of(new Mapping("Eigen", List.of(new Filter("merk", "Merk", "Merken"))))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed idle of 500 is used here instead of waitUntil, so the check passes only if the
        // cached mapping is drawn within that call.
        idle(500);
        assertEquals(List.of("#Eigen", "Merk"), texts(main.findViewById(R.id.mappingLayout)));
    }
}
