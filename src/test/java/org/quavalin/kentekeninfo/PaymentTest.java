/*
 * Drives PaymentActivity and OrderActivity against the API. paymentIntent builds the Rapport extra
 * for plate AB-12-CD with one ticked product at 4.95, choose taps an entry in the payment grid,
 * and placeOrder pays with ING and returns the OrderActivity intent. Order ids come from
 * api.orderIds, and its last entry is taken as the order just placed. Tests then change that
 * order's status through api.setStatus and check the dialog OrderActivity shows after each pause
 * and resume.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.quavalin.kentekeninfo.activities.OrderActivity;
import org.quavalin.kentekeninfo.activities.PaymentActivity;
import org.quavalin.kentekeninfo.model.Item;
import org.quavalin.kentekeninfo.model.PaymentIssuer;
import org.quavalin.kentekeninfo.model.PaymentMethod;
import org.quavalin.kentekeninfo.model.Product;
import org.quavalin.kentekeninfo.model.Rapport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 (payment) and 14 (order status). */
public class PaymentTest extends ApiTest {

    /** The intent for the payment screen of the report of AB-12-CD with Historie ticked, as RapportFragment starts it. */
    private static Intent paymentIntent() {
        // The report total of 4.95 equals the price of its single product, Historie.
        Rapport rapport = new Rapport("rapport-AB12CD", "AB12CD", "AB-12-CD", "Kentekenrapport", "", "", List.of(), "", "",
                List.of(new Product("historie", "Historie", "", 4.95, false, true)), 4.95, null);
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("rapport", rapport);
    }

    private static PaymentActivity paymentScreen() {
        return Robolectric.buildActivity(PaymentActivity.class, paymentIntent()).setup().get();
    }

    /** Taps an item on the payment screen once the list is there: ING, Rabobank, ABN AMRO, Creditcard, PayPal. */
    private static void choose(PaymentActivity activity, int position) {
        // Waits for exactly 5 entries, so a screen started with a paymentMethod of another size
        // cannot use this helper.
        GridView grid = activity.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // performItemClick needs a row view, so a fresh one is built from the adapter for that
        // position; the position also serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Pays with ING on the payment screen; returns the started order screen's intent. */
    private static Intent placeOrder() {
        PaymentActivity activity = paymentScreen();
        choose(activity, 0);
        // Started intents are read newest first, so the first read yields the payment page and the
        // second the order screen.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).getNextStartedActivity(); // the payment page, started last
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Presses the positive button of the latest dialog, cast to an AppCompat AlertDialog, then
     * idles so the work of the click runs before any assertion.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static String lastOrder() {
        // Needs at least one order; with none, get(-1) throws.
        List<String> ids = api.orderIds();
        return ids.get(ids.size() - 1);
    }

    @Test
    public void payingStartsOrderScreenAndOpensPaymentPage() {
        PaymentActivity activity = paymentScreen();
        choose(activity, 1); // Rabobank
        GridView grid = activity.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        // The grid's five default items must come in this fixed order, with Rabobank at position
        // 1.
        for (int i = 0; i < 5; i++) names.add(((Item) grid.getAdapter().getItem(i)).getName());
        assertEquals(List.of("ING", "Rabobank", "ABN AMRO", "Creditcard", "PayPal"), names);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity(); // newest first
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser URL is the API base followed by "/betalen/" and the new order's id.
        assertEquals(api.baseUrl() + "/betalen/" + lastOrder(), browser.getDataString());
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(lastOrder(), order.getStringExtra("paymentId"));
    }

    @Test
    public void issuersOfAGivenMethodCheckOut() {
        // With a paymentMethod extra the grid lists that method's issuers instead of the five
        // defaults, so it holds 2 items and position 1 is Rabobank.
        PaymentMethod ideal = new PaymentMethod("ideal", "iDEAL", "",
                List.of(new PaymentIssuer("ing", "ING", ""), new PaymentIssuer("rabobank", "Rabobank", "")));
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                paymentIntent().putExtra("paymentMethod", ideal)).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(api.baseUrl() + "/betalen/" + lastOrder(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void statusDialogsThenPaidReportIsShown() {
        Intent intent = placeOrder();
        String id = intent.getStringExtra("paymentId");
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity activity = controller.get();

        // No status has been set yet, and the retry message "Probeer het nog een keer." is
        // expected for that order.
        controller.pause().resume(); // back from the payment page, unpaid
        waitUntil(() -> "Probeer het nog een keer.".equals(dialogMessage()));
        clickOk();
        // Pressing OK on the retry dialog opens the payment page again for the same order id.
        assertEquals(api.baseUrl() + "/betalen/" + id, shadowOf(activity).getNextStartedActivity().getDataString());

        api.setStatus(id, "pending");
        controller.pause().resume();
        waitUntil(() -> "Je betaling wordt verwerkt, even geduld.".equals(dialogMessage()));

        api.setStatus(id, "paid");
        controller.pause().resume();
        // Once the order is "paid" the report loads: the PDF must have 1 page, the title must join
        // plate and report name, the progress bar must be gone, and the file id + ".pdf" must be
        // saved in the files dir.
        waitUntil(() -> "Je rapport wordt geladen, even geduld.".equals(dialogMessage()));
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        waitUntil(() -> pdfView.getPageCount() == 1 && "AB-12-CD Kentekenrapport".equals(String.valueOf(activity.getTitle())));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new File(activity.getFilesDir(), id + ".pdf").length() > 0);

        // Finishing the order screen starts MainActivity with tabIndex 3. The default of 0 passed
        // to getIntExtra makes a missing extra fail the check.
        activity.finish();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("tabIndex", 0));
    }

    @Test
    public void linkChecksItsOrderAndFailedCloses() {
        String id = placeOrder().getStringExtra("paymentId");
        api.setStatus(id, "failed");
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kentekeninfo://rapport/" + id));
        assertEquals(OrderActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, link).setup().get();
        // A failed order gets a different text from the unpaid case. Pressing OK finishes the
        // screen and opens the reports tab instead of reopening the payment page.
        waitUntil(() -> "Probeer het later nog een keer.".equals(dialogMessage()));
        clickOk();
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("tabIndex", 0));
    }
}
