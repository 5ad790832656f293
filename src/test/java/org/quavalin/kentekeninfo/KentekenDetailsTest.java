/*
 * Stores a plate with DbHandler, opens KentekenActivity with the intent_id and kenteken extras,
 * and checks what it shows against the plates API that ApiTest runs. A load is done once the
 * details layout holds four groups, and rows(group) reaches the key and value rows inside one
 * group. The tests cover the summary and details that are shown and stored, and the pull-down
 * reload. They also cover the plate view's text and colour for each soort, and the toast and close
 * for an unknown plate. Finally they cover the favourite, share and delete menu actions and the
 * report link.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.activities.RapportActivity;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.model.Kenteken;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: the plate details screen and its menu and links. */
public class KentekenDetailsTest extends ApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DbHandler db = new DbHandler(context);
    private KentekenActivity activity;
    private ViewGroup details;

    /** Stores the plate and starts the screen with the extras the app gives it. */
    private long open(String plate) {
        long id = db.addKenteken(plate);
        // The two extras the app passes; the id of the row just stored ties the screen to that
        // row.
        Intent intent = new Intent(context, KentekenActivity.class).putExtra("intent_id", id).putExtra("kenteken", plate);
        activity = Robolectric.buildActivity(KentekenActivity.class, intent).setup().get();
        details = activity.findViewById(R.id.detailsLayout);
        return id;
    }

    private long openAndLoad(String plate) {
        long id = open(plate);
        // The wait ends once all four detail groups are in the layout.
        waitUntil(() -> details.getChildCount() == 4);
        return id;
    }

    private ViewGroup rows(int group) {
        // Each group keeps its key and value rows inside a child layout with the id childLayout.
        return details.getChildAt(group).findViewById(R.id.childLayout);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private MenuItem menuItem(int id) {
        // Robolectric's shadow keeps the options menu that the activity created, so item titles
        // and icons can be read after each action.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /** Selects the item of the screen's own options menu, as a tap on it does. */
    private void click(int id) {
        // A true result means the activity handled the item.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(id)));
    }

    private View plateView() {
        // The plate is drawn as the action bar's custom view.
        return activity.getSupportActionBar().getCustomView();
    }

    @Test
    public void detailsAreShownAndStoredAndPullReloads() throws Exception {
        openAndLoad("AB12CD");

        // The first group's description is the API's summary for this plate.
        assertEquals(api.samenvatting("AB12CD"), text(details.getChildAt(0), R.id.descriptionTextView));
        assertEquals("Kleur", text(rows(2).getChildAt(0), R.id.keyView));
        assertEquals("Rood", text(rows(2).getChildAt(0), R.id.valueView));
        Kenteken row = db.getGeschiedenis().get(0);
        // Merk and model from the response are stored and come back joined by a space.
        assertEquals("Volkswagen Golf", row.getFormattedNaam());
        assertEquals("auto", row.getSoort());
        // The stored data holds the summary, so the response is kept with the row.
        assertTrue(db.getData(row.getId()).contains(api.samenvatting("AB12CD")));
        assertEquals("AB-12-CD", text(plateView(), R.id.kenteken));

        // Pull down: the details are reloaded (not added twice) onto a new row that stays a favourite.
        db.setFavoriet(row.getId(), true);
        ViewGroup layout = (ViewGroup) details.getParent().getParent();
        // A press at y 20, moves to 60 and then 400, and a release at 400, which makes a downward
        // drag of 380 pixels.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        // A second of looper time lets the release animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's animation but draws nothing, so it tells the view that it ended.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(layout.getChildAt(1));
        List<Kenteken> now = db.getGeschiedenis();
        assertEquals(1, now.size());
        // Still one row but with a new id: the reload replaces the row and carries the favourite
        // mark over.
        assertNotEquals(row.getId(), now.get(0).getId());
        assertTrue(now.get(0).isFavoriet());
        // The new row's data is written after the row itself, so the test waits for it.
        waitUntil(() -> db.getData(now.get(0).getId()) != null);
        // Four groups, not eight, so the old details are cleared before the reloaded ones are
        // added.
        assertEquals(4, details.getChildCount());
    }

    @Test
    public void plateViewFollowsSoort() {
        openAndLoad("MZ12KL");
        assertEquals("12-KL", text(plateView(), R.id.kenteken2));
        // Each openAndLoad starts a new activity and replaces both activity and details.
        openAndLoad("DFB12K");
        assertEquals("12K", text(plateView(), R.id.kenteken2));
        // Colours are compared as resolved ints, so the plate background must be a ColorDrawable.
        assertEquals(context.getColor(R.color.kenteken_geel), ((ColorDrawable) plateView().getBackground()).getColor());
        openAndLoad("DXP34T");
        assertEquals(context.getColor(R.color.kenteken_blauw), ((ColorDrawable) plateView().getBackground()).getColor());
    }

    @Test
    public void unknownPlateToastsAndCloses() {
        // open rather than openAndLoad, since no details arrive for this plate; the wait is on the
        // screen finishing instead.
        open("ZZ99ZZ");
        waitUntil(activity::isFinishing);
        // The toast names the plate that was asked for.
        assertEquals("Helaas, het kenteken ZZ99ZZ is (nog) niet bekend in onze database.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuFavouriteShareDeleteAndReportLink() {
        long id = openAndLoad("AB12CD");
        MenuItem favourite = menuItem(R.id.action_favorite);

        click(R.id.action_favorite);
        assertTrue(db.isFavoriet(id));
        // Each tap toggles the stored flag and swaps both the title and the icon; the icon is
        // checked by the resource it was made from.
        assertEquals("Verwijder favoriet", favourite.getTitle().toString());
        assertEquals(R.drawable.icon_favorited_yellow, shadowOf(favourite.getIcon()).getCreatedFromResId());
        click(R.id.action_favorite);
        assertFalse(db.isFavoriet(id));
        assertEquals("Maak favoriet", favourite.getTitle().toString());
        assertEquals(R.drawable.icon_favorite_white, shadowOf(favourite.getIcon()).getCreatedFromResId());

        click(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text starts with the summary and carries a
        // link that ends in the plate.
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(api.samenvatting("AB12CD")));
        assertTrue(shared.contains("https://voertuig.example/kenteken/AB12CD"));

        // The first row of group 3 acts as the report link.
        rows(3).getChildAt(0).performClick();
        Intent rapport = shadowOf(activity).getNextStartedActivity();
        assertEquals(RapportActivity.class.getName(), rapport.getComponent().getClassName());
        assertEquals("AB12CD", rapport.getStringExtra("kenteken"));
        // The report screen gets the plate and two preselected selections, historie and
        // tellerstand.
        assertEquals(List.of("historie", "tellerstand"), rapport.getStringArrayListExtra("selections"));

        // Delete removes the row and finishes the screen at once, which leaves the history empty.
        click(R.id.action_delete);
        assertTrue(activity.isFinishing());
        assertTrue(db.getGeschiedenis().isEmpty());
    }
}
