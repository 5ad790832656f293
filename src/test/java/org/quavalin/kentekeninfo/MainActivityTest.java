/*
 * Robolectric tests of MainActivity's start screen and main menu. Each test builds the activity
 * through start, which runs the full setup lifecycle with an optional intent, then finds the
 * ViewPager and the BottomNavigationView by id and checks that they agree. TABS holds the bar's
 * item ids in pager order, so pager position i must match TABS[i] in the bar. The info dialog test
 * counts shown dialogs through ShadowDialog across several starts in one test, so each count
 * depends on what the earlier starts in that test did.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import org.junit.Test;
import org.quavalin.kentekeninfo.fragments.FavorietenFragment;
import org.quavalin.kentekeninfo.fragments.GeschiedenisFragment;
import org.quavalin.kentekeninfo.fragments.RapportenFragment;
import org.quavalin.kentekeninfo.fragments.ZoekFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 (start: tabs, bottom bar, tabIndex, info dialog per version) and 2 (main menu). */
public class MainActivityTest extends ApiTest {

    /**
     * Bottom bar item ids in the same order as the pager's pages, indexed by pager position; for
     * example, position 2 maps to tab_favorieten.
     */
    private static final int[] TABS = {R.id.tab_zoek, R.id.tab_geschiedenis, R.id.tab_favorieten, R.id.tab_rapporten};

    /**
     * Builds the activity and takes it through setup with the given intent, then calls the
     * inherited idle helper with 100 before returning it, so callers assert on the state after
     * that call.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Default launch with no extras, which is expected to open on pager position 0.
     */
    private static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    private static BottomNavigationView bar(MainActivity activity) {
        return activity.findViewById(R.id.bottomNavigationView);
    }

    /**
     * Checks both that the dialog is showing and that its infoTextView holds exactly the app_info
     * string; both the startup dialog and the one from the menu must pass.
     */
    private static void assertInfoDialog(Dialog dialog) {
        assertTrue(dialog.isShowing());
        TextView info = dialog.findViewById(R.id.infoTextView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_info), info.getText().toString());
    }

    @Test
    public void showsFourTabsWithTheBottomBarOnTheFirstOne() {
        MainActivity activity = start();
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager(activity).getAdapter();
        // The adapter is cast to FragmentPagerAdapter so that getItem can be called directly; the
        // class of each page it builds is compared by position.
        assertEquals(4, adapter.getCount());
        Class<?>[] pages = {ZoekFragment.class, GeschiedenisFragment.class, FavorietenFragment.class, RapportenFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }
        Menu menu = bar(activity).getMenu();
        // Titles are compared as literal strings, so changing the menu's title resources breaks
        // this test.
        String[] titles = {"Zoek", "Geschiedenis", "Favorieten", "Rapporten"};
        for (int i = 0; i < 4; i++) {
            assertEquals(TABS[i], menu.getItem(i).getItemId());
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(R.id.tab_zoek, bar(activity).getSelectedItemId());
    }

    /**
     * Loads the expected typeface through Calligraphy's TypefaceUtils, using the font path in the
     * given string resource. assertSame then passes only if both Zoek tab text views hold that
     * same Typeface object and not merely an equal font.
     */
    private static void assertZoekTabFont(MainActivity activity, int fontPathId) {
        Typeface font = TypefaceUtils.load(activity.getAssets(), activity.getString(fontPathId));
        assertSame(font, ((TextView) activity.findViewById(R.id.websiteView)).getTypeface());
        assertSame(font, ((TextView) activity.findViewById(R.id.inputField)).getTypeface());
    }

    @Test
    public void boldTextSettingPicksTheFont() {
        assertZoekTabFont(start(), R.string.font_regular);

        // Bold text on: the host's configuration gets an adjustment of 300, then the app starts again.
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Resources resources = app.getResources();
        // Copies the current configuration so that only fontWeightAdjustment differs from it.
        Configuration bold = new Configuration(resources.getConfiguration());
        bold.fontWeightAdjustment = 300;
        resources.updateConfiguration(bold, resources.getDisplayMetrics());
        // The application's onCreate is run again by hand so that it sees the updated
        // configuration, and pointAppAtApi is repeated before the next start.
        app.onCreate();
        pointAppAtApi();
        assertZoekTabFont(start(), R.string.font_bold);
    }

    @Test
    public void bottomBarAndPagerFollowEachOther() {
        MainActivity activity = start();
        // Tabs are visited out of order (2, 1, 3, 0). The second loop drives the other direction
        // and also checks that the menu item is marked checked, not only that the selected id
        // matches.
        for (int i : new int[] {2, 1, 3, 0}) {
            bar(activity).setSelectedItemId(TABS[i]);
            assertEquals(i, pager(activity).getCurrentItem());
        }
        for (int i : new int[] {3, 1, 2, 0}) {
            pager(activity).setCurrentItem(i);
            assertEquals(TABS[i], bar(activity).getSelectedItemId());
            assertTrue(bar(activity).getMenu().getItem(i).isChecked());
        }
    }

    @Test
    public void tabIndexExtraOpensThatTab() {
        // A fresh activity is started for each index 0 to 3, so the "tabIndex" extra alone decides
        // the opening page.
        for (int i = 0; i < 4; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", i);
            MainActivity activity = start(intent);
            assertEquals(i, pager(activity).getCurrentItem());
            assertEquals(TABS[i], bar(activity).getSelectedItemId());
        }
    }

    @Test
    public void infoDialogShowsOncePerVersionCode() {
        start();
        // The first start in the test shows the info dialog exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getLatestDialog();
        assertInfoDialog(first);
        // Closing goes through the dialog's own closeButton, which must dismiss it.
        first.findViewById(R.id.closeButton).performClick();
        assertFalse(first.isShowing());

        // Same version: no dialog.
        start();
        // getShownDialogs counts every dialog shown during the test, so a count still at 1 means
        // the second start showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A new version code: the dialog once more, then not again.
        Application app = RuntimeEnvironment.getApplication();
        // Incrementing versionCode in the shadow package info makes the next start look like a new
        // version: the count goes from 1 to 2, then stays at 2 on the start after that.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertInfoDialog(ShadowDialog.getLatestDialog());
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuInfoOpensInfoDialog() {
        MainActivity activity = start();
        // The startup info dialog is dismissed first so that the one opened from the menu can be
        // told apart from it by identity.
        Dialog startDialog = ShadowDialog.getLatestDialog();
        startDialog.dismiss();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_info));
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(startDialog, dialog);
        assertInfoDialog(dialog);
        // The title view is looked up by AppCompat's alertTitle id and must read the informatie
        // string.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.informatie), title.getText().toString());
    }

    @Test
    public void menuShareStartsChooserWithShareText() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share action starts a chooser rather than the send intent itself; the ACTION_SEND
        // intent is read back from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
