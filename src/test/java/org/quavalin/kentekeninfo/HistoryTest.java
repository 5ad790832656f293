/*
 * Drives MainActivity's history and favourites tabs against rows written straight into the
 * database through DbHandler. Each test stores its rows first, then starts the activity on a tab.
 * It then idles the main looper until a fragment's GridView adapter reaches the expected count,
 * because the rows show up only after the looper has run. The tests cover newest-first order,
 * filtering through the SearchView, and the intent that a tap starts. They also cover the
 * long-press dialog that favourites and deletes rows, the placeholder shown for an empty or failed
 * load, and the reload after recreation or an activity result.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.quavalin.kentekeninfo.activities.KentekenActivity;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.database.DbHelper;
import org.quavalin.kentekeninfo.fragments.FavorietenFragment;
import org.quavalin.kentekeninfo.fragments.GeschiedenisFragment;
import org.quavalin.kentekeninfo.model.Kenteken;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the Geschiedenis and Favorieten tabs of MainActivity. */
public class HistoryTest extends ApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so rows stored through it are the ones the activity's tabs
     * load.
     */
    private final DbHandler db = new DbHandler(context);
    private MainActivity main;

    /** A row as a looked-up plate leaves it. */
    private long store(String plate, String merk, String model, String soort) {
        // addKenteken returns the new row id, which the three setters then use to fill in the row.
        long id = db.addKenteken(plate);
        db.setMerk(id, merk);
        db.setModel(id, model);
        db.setSoort(id, soort);
        return id;
    }

    /** Starts the app and taps the tab in the bottom bar. */
    private void startOnTab(int tab) {
        // setup runs the activity through create, start and resume before the tab button is
        // clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // A short idle lets the tab switch happen and the first load start.
        idle(20);
    }

    private View page(Class<?> type) {
        // Both tab fragments are attached at the same time, which lets a test read the grid of the
        // tab that is not showing.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    private static GridView grid(View page) {
        return page.findViewById(R.id.gridView);
    }

    private static String plate(View page, int position) {
        // Adapter items are Kenteken rows; the bare plate string is compared, not the formatted
        // plate.
        return ((Kenteken) grid(page).getAdapter().getItem(position)).getKenteken();
    }

    private static void waitForCount(View page, int count) {
        // Waits on the adapter count rather than on child views, so the rows need not be laid out
        // yet.
        waitUntil(() -> grid(page).getAdapter().getCount() == count);
    }

    private void waitForPlaceholder(View page, int text) {
        // The placeholder is checked only once the grid is empty.
        waitForCount(page, 0);
        TextView placeholder = page.findViewById(R.id.placeholder);
        waitUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(text), placeholder.getText().toString());
    }

    /** A long press on a row opens KentekenDialog; this taps one of its icons. */
    private static void longPressAndTap(View page, int position, int icon) {
        // Idles first so that the grid has laid out its children, since getChildAt returns only
        // views that exist at that position.
        idle(20);
        grid(page).getChildAt(position).performLongClick();
        // The icon is looked up in the latest dialog, which is the one the long press just opened.
        ShadowDialog.getLatestDialog().findViewById(icon).performClick();
        idle(20);
    }

    @Test
    public void historyNewestFirstFilterTapDialogAndEmpty() {
        long golf = store("AB12CD", "Volkswagen", "Golf", "auto");
        // Stored after AB12CD, so MZ12KL must appear at position 0.
        long motor = store("MZ12KL", "Yamaha", "MT-07", "motor");
        startOnTab(R.id.tab_geschiedenis);
        View history = page(GeschiedenisFragment.class);
        View favourites = page(FavorietenFragment.class);
        waitForCount(history, 2);
        assertEquals("MZ12KL", plate(history, 0));

        SearchView search = history.findViewById(R.id.searchView);
        // The lowercase query matches only the stored model of AB12CD, so the filter ignores case
        // and looks at more than the plate.
        search.setQuery("golf", false);
        waitForCount(history, 1);
        // A null view at position 0 taps the first row of the filtered list.
        grid(history).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KentekenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AB12CD", intent.getStringExtra("kenteken"));
        // Besides the plate, the intent carries the row id under intent_id and the stored soort.
        assertEquals(golf, intent.getLongExtra("intent_id", -1));
        assertEquals("auto", intent.getStringExtra("soort"));

        search.setQuery("", false);
        waitForCount(history, 2);
        // With the query cleared, position 0 is MZ12KL again, so the favourite goes to that row,
        // and the favourites tab then shows it without being reopened.
        longPressAndTap(history, 0, R.id.favoriteImage);
        assertTrue(db.isFavoriet(motor));
        waitForCount(favourites, 1);
        assertEquals("MZ12KL", plate(favourites, 0));

        // Deleting the favourite row also removes it from the favourites tab.
        longPressAndTap(history, 0, R.id.deleteImage);
        waitForCount(history, 1);
        assertEquals("AB12CD", plate(history, 0));
        waitForCount(favourites, 0);
        longPressAndTap(history, 0, R.id.deleteImage);
        // Deleting the last row empties the grid, so the history placeholder shows.
        waitForPlaceholder(history, R.string.geschiedenis_placeholder);
    }

    @Test
    public void favouritesOnlyAndUnfavourite() {
        long golf = store("AB12CD", "Volkswagen", "Golf", "auto");
        store("MZ12KL", "Yamaha", "MT-07", "motor");
        // Only AB12CD is marked, so the favourites tab lists one of the two stored rows.
        db.setFavoriet(golf, true);
        startOnTab(R.id.tab_favorieten);
        View favourites = page(FavorietenFragment.class);
        waitForCount(favourites, 1);
        assertEquals("AB12CD", plate(favourites, 0));

        // In the favourites tab, the same favourite icon removes the mark.
        longPressAndTap(favourites, 0, R.id.favoriteImage);
        assertFalse(db.isFavoriet(golf));
        waitForPlaceholder(favourites, R.string.favorieten_placeholder);
        // The row leaves the favourites tab but stays in the history, which still holds both rows.
        assertEquals(2, grid(page(GeschiedenisFragment.class)).getAdapter().getCount());
    }

    @Test
    public void recreatedMainReloadsItsRestoredTabs() {
        store("AB12CD", "Volkswagen", "Golf", "auto");
        // recreate destroys the activity and builds it again from its saved state, so the restored
        // fragments must load their rows on their own.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get(); // e.g. after a rotation
        View history = page(GeschiedenisFragment.class);
        waitForCount(history, 1);

        store("MZ12KL", "Yamaha", "MT-07", "motor");
        // The result is delivered by hand; the grid then reaching two rows shows that the tabs
        // reload on it and pick up the row stored after the start.
        main.onActivityResult(1000, Activity.RESULT_OK, null);
        waitForCount(history, 2);
    }

    @Test
    public void failedLoadStopsTheSpinnerAndShowsThePlaceholder() {
        // Dropping table_kenteken through DbHelper's own database makes the tab's query fail.
        SQLiteDatabase database = new DbHelper(context).getWritableDatabase();
        database.execSQL("DROP TABLE table_kenteken");
        database.close();
        startOnTab(R.id.tab_geschiedenis);
        View history = page(GeschiedenisFragment.class);
        // String.valueOf turns a missing toast into the text null, so startsWith does not throw
        // while the wait goes on.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Fout bij het ophalen van kentekens"));
        idle(20);
        // The spinner must stop even when the load has failed.
        assertFalse(((SwipeRefreshLayout) history.findViewById(R.id.refreshLayout)).isRefreshing());
        assertEquals(View.VISIBLE, history.findViewById(R.id.placeholder).getVisibility());
    }
}
