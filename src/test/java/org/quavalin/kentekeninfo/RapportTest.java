/*
 * Tests RapportActivity, started with a plate and a list of product ids to pre-tick. start keeps
 * the activity, its product grid and its confirm button in fields, so tap, ticked and
 * confirmWithMileage act on the most recently started screen. For AB12CD the grid lists 3
 * products. The confirm button shows the total of the ticked products, and confirming opens
 * PaymentActivity with a Rapport extra, first asking for the mileage when a ticked product needs
 * it.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.quavalin.kentekeninfo.activities.PaymentActivity;
import org.quavalin.kentekeninfo.activities.PdfActivity;
import org.quavalin.kentekeninfo.activities.RapportActivity;
import org.quavalin.kentekeninfo.model.Product;
import org.quavalin.kentekeninfo.model.Rapport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: ordering a report. */
public class RapportTest extends ApiTest {

    private RapportActivity activity;
    private GridView grid;
    private Button confirm;

    /**
     * The selections are always sent as a string array list extra; calling start with none sends
     * an empty list.
     */
    private void start(String kenteken, String... selections) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RapportActivity.class)
                .putExtra("kenteken", kenteken)
                .putStringArrayListExtra("selections", new ArrayList<>(Arrays.asList(selections)));
        activity = Robolectric.buildActivity(RapportActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gridView);
        confirm = activity.findViewById(R.id.confirmButton);
    }

    private void tap(int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private boolean ticked(int position) {
        // Builds a fresh view for the position and reads its checkbox, so the result reflects the
        // adapter's state rather than an on-screen row.
        return ((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.checkbox)).isChecked();
    }

    /** Confirms, types the mileage in the dialog that asks for it and confirms that. */
    private void confirmWithMileage(String kilometerstand) {
        confirm.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText(kilometerstand); // the field takes the focus
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the work of the positive button runs before the caller asserts.
        idle(0);
    }

    @Test
    public void ordersTickedProductsWithMileage() {
        start("AB12CD", "historie");
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertTrue(ticked(0));
        assertFalse(ticked(1));
        // With only Historie ticked, "%.2f" formats 4.95 with two decimals, giving "€ 4.95" inside
        // rapport_checkout_format.
        assertEquals(activity.getString(R.string.rapport_checkout_format, String.format("\u20ac %.2f", 4.95)), confirm.getText().toString());
        assertTrue(confirm.isEnabled());

        tap(1); // Tellerstandcontrole, which needs the mileage
        assertTrue(ticked(1));
        // The total rises from 4.95 to 7.90, so Tellerstandcontrole adds 2.95.
        assertEquals(activity.getString(R.string.rapport_checkout_format, String.format("\u20ac %.2f", 7.90)), confirm.getText().toString());

        activity.findViewById(R.id.previewButton).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), preview.getComponent().getClassName());
        // The preview URL is built from the plate; the example URL is fixed.
        assertEquals(api.baseUrl() + "/pdf/preview/AB12CD.pdf", preview.getStringExtra("url"));
        activity.findViewById(R.id.exampleButton).performClick();
        assertEquals(api.baseUrl() + "/pdf/example.pdf", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Zero and a non-number are both rejected with error_kilometerstand, and no payment screen
        // starts.
        for (String wrong : new String[] {"0", "tien"}) {
            confirmWithMileage(wrong);
            assertEquals(activity.getString(R.string.error_kilometerstand), dialogMessage());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        confirmWithMileage("123456");
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        Rapport rapport = (Rapport) payment.getSerializableExtra("rapport");
        // The mileage reaches the Rapport as an Integer, and the selections keep grid order:
        // historie, then tellerstand.
        assertEquals(Integer.valueOf(123456), rapport.getKilometerstand());
        assertEquals(Arrays.asList("historie", "tellerstand"),
                rapport.selections().stream().map(Product::getId).toList());
    }

    @Test
    public void confirmsWithoutMileageOnlyWhenSomethingIsTicked() {
        start("AB12CD");
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertFalse(confirm.isEnabled());
        // performClick runs the click listener even on a disabled button, so the "select at least
        // one product" toast path is still tested.
        confirm.performClick();
        assertEquals("Je moet tenminste één product selecteren.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(0); // Historie, no mileage needed
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Historie needs no mileage, so no dialog appears and the Rapport's kilometerstand stays
        // null.
        assertNull(((Rapport) payment.getSerializableExtra("rapport")).getKilometerstand());
    }

    @Test
    public void unknownPlateShowsErrorAndCloses() {
        // The plate ZZ99ZZ is unknown, so an error_404 dialog is expected, and pressing OK must
        // finish the activity.
        start("ZZ99ZZ");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_404), dialogMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
