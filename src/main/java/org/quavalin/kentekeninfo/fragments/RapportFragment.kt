/*
 * Shows the report offer for one licence plate, lets the user pick products and hands the chosen
 * report to payment. refresh asks API.getRapport for the plate and the intent's selections, and
 * onRapport stores the result, fills the product list and texts, then updates the checkout button.
 * Tapping a product flips its selected flag and recomputes the button from rapport.amount().
 * Checkout needs at least one selection, then either asks for the odometer reading in a dialog or
 * opens PaymentActivity directly with the report attached. The preview and example buttons open
 * the report's PDF URLs in PdfActivity.
 */
package org.quavalin.kentekeninfo.fragments

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import java.util.Locale
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.activities.PaymentActivity
import org.quavalin.kentekeninfo.activities.PdfActivity
import org.quavalin.kentekeninfo.adapters.ProductAdapter
import org.quavalin.kentekeninfo.api.API
import org.quavalin.kentekeninfo.extensions.Accessibility
import org.quavalin.kentekeninfo.extensions.currency
import org.quavalin.kentekeninfo.extensions.getSelections
import org.quavalin.kentekeninfo.extensions.handleUrlClicks
import org.quavalin.kentekeninfo.extensions.hideKeyboard
import org.quavalin.kentekeninfo.extensions.putRapport
import org.quavalin.kentekeninfo.extensions.putUrl
import org.quavalin.kentekeninfo.extensions.setOnEnterListener
import org.quavalin.kentekeninfo.extensions.showError
import org.quavalin.kentekeninfo.fragments.base.EndlessFragment
import org.quavalin.kentekeninfo.model.Rapport

private const val TAG = "RapportFragment"

class RapportFragment : EndlessFragment() {

    private lateinit var previewButton: View
    private lateinit var exampleButton: View
    private lateinit var confirmButton: Button
    private lateinit var legalText: TextView
    private lateinit var description: TextView
    private lateinit var header: TextView
    private lateinit var convince: TextView
    private lateinit var exampleText: TextView
    private lateinit var previewText: TextView

    /**
     * Null until the first successful response; every handler reads it through a null check, so
     * taps before loading do nothing.
     */
    private var rapport: Rapport? = null
    private var adapter: ProductAdapter? = null
    /**
     * Read once from the hosting activity's intent on first use and passed unchanged to the API;
     * null when there is no activity or intent.
     */
    private val selections by lazy { activity?.intent?.getSelections() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        previewButton = view.findViewById(R.id.previewButton)
        exampleButton = view.findViewById(R.id.exampleButton)
        confirmButton = view.findViewById(R.id.confirmButton)
        legalText = view.findViewById(R.id.legalText)
        description = view.findViewById(R.id.description)
        header = view.findViewById(R.id.header)
        convince = view.findViewById(R.id.convince)
        exampleText = view.findViewById(R.id.exampleText)
        previewText = view.findViewById(R.id.previewText)

        // Loading starts before the listeners are attached; those handlers check rapport for null.
        refresh()

        previewButton.setOnClickListener { showPreview() }
        exampleButton.setOnClickListener { showExample() }
        confirmButton.setOnClickListener { confirmProducts() }

        // The link movement method makes the links in the HTML text tappable, and handleUrlClicks
        // passes each tapped URL to openUrl.
        legalText.movementMethod = LinkMovementMethod.getInstance()
        legalText.text = HtmlCompat.fromHtml(
            getString(R.string.rapport_legal_html),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        legalText.handleUrlClicks { openUrl(it) }
    }

    private fun showPreview() {
        showPdf(rapport?.preview)
        sendEvent("rapport_preview", rapport?.kentekenplaat)
    }

    private fun showExample() {
        showPdf(rapport?.example)
        sendEvent("rapport_example", rapport?.kentekenplaat)
    }

    private fun showPdf(
        url: String?
    ) {
        // A missing URL, for example before the report has loaded, means nothing opens.
        if (url != null) {
            context?.let { context ->
                Intent(context, PdfActivity::class.java).apply {
                    putUrl(url)
                    context.startActivity(this, null)
                }
            }
        }
    }

    private fun confirmProducts() {
        rapport?.let { rapport ->
            if (rapport.selections().isEmpty()) {
                logToast("Je moet tenminste één product selecteren.")
            } else {
                checkout(rapport)
            }
        }
    }

    private fun checkout(
        rapport: Rapport
    ) {
        sendEvent("rapport_checkout", rapport.kentekenplaat)

        // kilometers() decides whether an odometer reading is asked for before payment.
        if (rapport.kilometers()) {
            requestKilometerstand(rapport)
        } else {
            pay(rapport)
        }
    }

    private fun requestKilometerstand(
        rapport: Rapport
    ) {
        sendEvent("rapport_kilometers", rapport.kentekenplaat)

        context?.let { context ->
            AlertDialog.Builder(context).apply {
                setTitle(R.string.kilometers_title)
                setMessage(R.string.kilometers_message)

                // The layout's root view is the EditText itself, hence the cast; it is inflated
                // without a parent because the dialog owns it.
                val editText =
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_kilometerstand,
                        null,
                        false
                    ) as EditText
                setView(editText)

                setPositiveButton(R.string.action_confirm) { _, _ ->
                    checkKilometerstand(editText, rapport)
                }

                setNegativeButton(R.string.action_cancel) { _, _ ->
                    editText.hideKeyboard()
                }

                // The dialog is created explicitly so its window can be configured here and the
                // Enter listener can dismiss it.
                val dialog = create()
                // Open the keyboard together with the dialog
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                dialog.show()

                editText.requestFocus()
                // Enter does the same as the positive button and then closes the dialog, so an
                // invalid value shows its error after the dialog is gone.
                editText.setOnEnterListener {
                    checkKilometerstand(editText, rapport)
                    dialog.dismiss()
                }
            }
        }
    }

    private fun checkKilometerstand(
        field: EditText,
        rapport: Rapport
    ) {
        field.hideKeyboard()

        // Text that does not parse becomes -1: empty input, "12a" or a number beyond Int range all
        // fail, "0" fails the positive check, and "125000" proceeds to payment.
        val kilometerstand = field.text.toString().toIntOrNull() ?: -1
        if (kilometerstand > 0) {
            pay(rapport, kilometerstand)
        } else {
            context?.showError(R.string.error_kilometerstand)
        }
    }

    private fun pay(
        rapport: Rapport,
        kilometerstand: Int? = null
    ) {
        // Stored on the shared Rapport, so paying without a reading resets any earlier value to
        // null.
        rapport.kilometerstand = kilometerstand

        context?.let { context ->
            Intent(context, PaymentActivity::class.java).apply {
                putRapport(rapport)
                context.startActivity(this, null)
            }
        }

        sendEvent("rapport_pay", rapport.kentekenplaat)
    }

    override fun getLayoutId() = R.layout.fragment_rapport

    override fun getColumns() = 1

    /**
     * Zero until a report has filled the adapter.
     */
    override fun getAdapterCount() = adapter?.count ?: 0

    /**
     * The report is one page, so endless scrolling has nothing to load.
     */
    override fun onEndlessScroll() = Unit

    override fun refresh() {
        startRefreshing()

        val kenteken = getKenteken().orEmpty()

        // With a response the report is shown; with only an error, showError is given a callback
        // that finishes the activity; with neither, only the refresh indicator stops.
        API.getRapport(kenteken, selections) { response, e ->
            stopRefreshing()

            if (response != null) {
                onRapport(response.rapport)
            } else if (e != null) {
                context?.showError(e) { activity?.finish() }
            }
        }
    }

    private fun onRapport(rapport: Rapport) {
        this.rapport = rapport

        context?.let {
            // Each refresh builds a new adapter, replacing the previous selection state; without a
            // context the report is still stored but no list is shown.
            adapter = ProductAdapter(it)

            rapport.products.forEach {
                adapter?.add(it)
            }

            gridView.adapter = adapter
        }

        // The lowercased name is inserted into the title and several texts below.
        val name = rapport.name.lowercase(Locale.GERMAN)

        activity?.title = getString(R.string.rapport_title, rapport.kentekenplaat, name)
        description.text = rapport.description
        header.text = getString(R.string.rapport_header, name)
        convince.text = getString(R.string.rapport_convince)
        exampleText.text = getString(R.string.rapport_example, name)
        Accessibility.setAccessibilityButton(exampleText, true)
        previewText.text = getString(R.string.rapport_preview, rapport.kentekenplaat, name)
        Accessibility.setAccessibilityButton(previewText, true)

        updateConfirmButton()
    }

    override fun onItemClicked(
        position: Int
    ) {
        // A position with no item changes nothing, but the button is still recomputed below.
        adapter?.getItem(position)?.let { product ->
            product.selected = !product.selected
            adapter?.notifyDataSetChanged()

            // The event value has the form productId=true or productId=false.
            sendEvent("rapport_product", "${product.id}=${product.selected}")
        }

        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        // Without a report the amount is 0.0, which disables the button and dims it to half
        // opacity.
        val amount = rapport?.amount() ?: 0.0
        confirmButton.text = getString(R.string.rapport_checkout_format, amount.currency())
        confirmButton.isEnabled = amount > 0.0
        confirmButton.alpha = if (amount > 0.0) 1.0f else 0.5f
    }
}
