/*
 * Tests PdfActivity, opened with either a "url" or a "file" extra, and RapportenFragment, which
 * lists the report PDFs kept in the app's files dir. download fetches a preview PDF from the API
 * into that dir and sets its modification time, so a test controls the list order. shareShown
 * reads the options menu through the shadow and counts a menu that is not there yet as no share
 * action.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.quavalin.kentekeninfo.activities.PdfActivity;
import org.quavalin.kentekeninfo.fragments.RapportenFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 (PDF viewer) and 16 (Reports tab). */
public class PdfTest extends ApiTest {

    /** Downloads the stand-in's preview PDF of a plate into the app's files dir. */
    private static File download(String kenteken, long lastModified) throws IOException {
        // The file is named after the plate plus ".pdf", the same name PdfActivity saves under; an
        // existing file is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), kenteken + ".pdf");
        try (InputStream in = new URL(api.baseUrl() + "/pdf/preview/" + kenteken + ".pdf").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // setLastModified reports failure by returning false, so its result is asserted rather
        // than ignored.
        assertTrue(file.setLastModified(lastModified));
        return file;
    }

    private static PdfActivity viewer(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
    }

    private static boolean shareShown(PdfActivity activity) {
        // The options menu can still be null at this point; in that case share counts as hidden.
        MenuItem share = shadowOf(activity).getOptionsMenu() == null ? null
                : shadowOf(activity).getOptionsMenu().findItem(R.id.action_share);
        return share != null && share.isVisible();
    }

    @Test
    public void downloadsUrlTitlesItAndSharesTheFile() {
        PdfActivity activity = viewer(api.baseUrl() + "/pdf/preview/AB12CD.pdf");
        // The wait covers both conditions because the share action and the title "AB-12-CD
        // Kentekenrapport" must both be in place.
        waitUntil(() -> shareShown(activity) && "AB-12-CD Kentekenrapport".equals(String.valueOf(activity.getTitle())));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new File(activity.getFilesDir(), "AB12CD.pdf").length() > 0);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri goes through the app's content provider, using the
        // "org.quavalin.kentekeninfo.provider" authority and the files path.
        assertEquals("content://org.quavalin.kentekeninfo.provider/files/AB12CD.pdf", uri.toString());
    }

    @Test
    public void missingPdfShowsErrorAndOffersNoShare() {
        PdfActivity activity = viewer(api.baseUrl() + "/pdf/preview/ZZ99ZZ.pdf");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // For an unknown plate the dialog text must be the error_404 string, with the progress bar
        // hidden and no share action.
        assertEquals(activity.getString(R.string.error_404), dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertFalse(shareShown(activity));
    }

    /**
     * Each item's view is built through the adapter rather than read from the grid's children, so
     * items that are not laid out are counted too.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void reportsTabListsFiltersOpensAndDeletes() throws IOException {
        // AB12CD is dated 60_000 ms, one minute, before AB34EF, and the list must show AB-34-EF
        // first.
        long now = System.currentTimeMillis();
        File older = download("AB12CD", now - 60_000);
        download("AB34EF", now);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragment is found by type among the activity's fragments; tabIndex 3 makes it the
        // shown page.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RapportenFragment).findFirst().get();
        GridView grid = fragment.requireView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(List.of("AB-34-EF", "AB-12-CD"), titles(grid));
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.preview)).getDrawable());
        // ObjectOutputStream throws NotSerializableException if any object reachable from the item
        // cannot be serialized.
        new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(grid.getAdapter().getItem(0)); // a PdfFile is Serializable

        ((SearchView) fragment.requireView().findViewById(R.id.searchView)).setQuery("ab-12", false);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(List.of("AB-12-CD"), titles(grid));

        // Idles first so the grid lays out its row before getChildAt(0) reads it.
        idle(0);
        View row = grid.getChildAt(0);
        grid.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
        // The open intent carries the File itself as a serializable extra, equal to the older
        // download.
        assertEquals(older, open.getSerializableExtra("file"));
        PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, open).setup().get(); // job 15 with a file
        waitUntil(() -> shareShown(viewer) && "AB-12-CD Kentekenrapport".equals(String.valueOf(viewer.getTitle())));

        assertTrue(grid.showContextMenuForChild(row)); // what a long press does without a long-click listener
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Verwijderen", menu.getAdapter().getItem(0).toString());
        // Choosing "Verwijderen" must delete the file from disk, show the rapport_deleted toast
        // and empty the list.
        menu.clickOnItem(0);
        assertFalse(older.exists());
        assertEquals(activity.getString(R.string.rapport_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
