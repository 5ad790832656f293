/*
 * Checks the search field on the main screen. Typed plates are checked, normalised, stored in the
 * history and opened in the details screen. Picked suggestions are handled the same way. Invalid
 * input and prefixes without a match only raise a toast.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.model.Kenteken;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the plate search field on the Zoek tab and its suggestions. */
public class ZoekKentekenTest extends ApiTest {

    private MainActivity main;
    private AutoCompleteTextView input;

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        input = main.findViewById(R.id.inputField);
    }

    /**
     * Typing and pressing the button make one search; the brief idle lets the click's work finish
     * before the test inspects the result.
     */
    private void search(String text) {
        input.setText(text);
        main.findViewById(R.id.zoekButton).performClick();
        idle(50);
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void validPlateIsStoredAndOpensDetails() {
        startMain();
        // Lowercase letters and dashes are typed on purpose: the screen must hand on "AB12CD",
        // uppercased with the dashes dropped.
        search("ab-12-cd");

        Intent intent = nextStarted();
        assertEquals(KentekenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AB12CD", intent.getStringExtra("kenteken"));
        Kenteken stored = new DbHandler(main).getGeschiedenis().get(0);
        assertEquals("AB12CD", stored.getKenteken());
        // The intent carries the stored row's id, so the details screen can refer to that history
        // entry.
        assertEquals(stored.getId(), intent.getLongExtra("intent_id", -1));
    }

    @Test
    public void emptyOrInvalidPlateToastsAndOpensNothing() {
        startMain();
        search("");
        assertEquals("Een kenteken bestaat uit minimaal zes karakters", ShadowToast.getTextOfLatestToast());
        // Six characters are present but no digits, so this input fails the stricter rule;
        // showedToast is used because both toasts have been shown by now.
        search("ABC-DEF");
        assertTrue(ShadowToast.showedToast("Ongeldig: een kenteken bestaat uit minimaal zes karakters"
                + " waarvan twee of meer cijfers en twee of meer letters"));
        assertNull(nextStarted());
        // Neither input opened a screen or added anything to the history.
        assertTrue(new DbHandler(main).getGeschiedenis().isEmpty());
    }

    @Test
    public void suggestionPickedOpensDetails() {
        startMain();
        // Appending letter by letter makes two text changes, as typing does, before the
        // suggestions popup is awaited.
        input.append("a");
        input.append("b");
        waitUntil(input::isPopupShowing);

        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(5, list.getAdapter().getCount());
        // Position 1 is the second suggestion, "AB34EF", which must be opened and stored as a
        // typed plate would be.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));

        Intent intent = nextStarted();
        assertEquals(KentekenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AB34EF", intent.getStringExtra("kenteken"));
        assertEquals("AB34EF", new DbHandler(main).getGeschiedenis().get(0).getKenteken());
    }

    @Test
    public void prefixWithoutMatchToasts() {
        startMain();
        // Setting the text alone starts the prefix lookup; with no match a toast is shown and no
        // popup opens.
        input.setText("QQ");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Er zijn geen kentekens gevonden startend met: QQ", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isPopupShowing());
    }
}
