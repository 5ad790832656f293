/*
 * Lets the user pick a payment method or issuer for a rapport taken from the host activity's
 * intent, then starts the payment. The list is filled either from a payment method passed in the
 * intent, showing its issuers, or by refresh fetching every method from the API. Refresh flattens
 * the result so that a method with issuers becomes one row per issuer. A click dispatches on the
 * row's type to checkout, which locks interaction and shows the progress bar while API.pay runs.
 * On success, onPayResponse opens the order screen with the payment id and opens the payment URL
 * in a browser.
 */
package org.quavalin.kentekeninfo.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.activities.OrderActivity
import org.quavalin.kentekeninfo.adapters.ItemAdapter
import org.quavalin.kentekeninfo.api.API
import org.quavalin.kentekeninfo.api.responses.PayResponse
import org.quavalin.kentekeninfo.extensions.getPaymentMethod
import org.quavalin.kentekeninfo.extensions.getRapport
import org.quavalin.kentekeninfo.extensions.openBrowser
import org.quavalin.kentekeninfo.extensions.putPaymentId
import org.quavalin.kentekeninfo.extensions.setUserInteraction
import org.quavalin.kentekeninfo.extensions.setVisible
import org.quavalin.kentekeninfo.extensions.showError
import org.quavalin.kentekeninfo.fragments.base.EndlessFragment
import org.quavalin.kentekeninfo.model.Item
import org.quavalin.kentekeninfo.model.PaymentIssuer
import org.quavalin.kentekeninfo.model.PaymentMethod
import org.quavalin.kentekeninfo.model.Rapport

private const val TAG = "PaymentFragment"

class PaymentFragment : EndlessFragment() {

    /**
     * Read once, on first use, from the host activity's intent. It stays null when there is no
     * activity or no rapport in the intent, and then checkout does nothing.
     */
    private val rapport: Rapport? by lazy {
        activity?.intent?.getRapport()
    }

    /**
     * When this is set, the list shows only this method's issuers and no API call is made at view
     * creation.
     */
    private val paymentMethod: PaymentMethod? by lazy {
        activity?.intent?.getPaymentMethod()
    }

    private lateinit var progressBar: ProgressBar
    /**
     * Stays null until onViewCreated finds a context; every use goes through a safe call, so
     * earlier calls do nothing.
     */
    private var adapter: ItemAdapter<Item>? = null

    override fun getLayoutId(): Int = R.layout.fragment_payment
    override fun getColumns(): Int = 1
    override fun onEndlessScroll() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(R.string.kies_betaalmethode)
        progressBar = view.findViewById(R.id.progressBar)

        context?.let {
            adapter = ItemAdapter(it)
            gridView.adapter = adapter
        }
        paymentMethod?.let { method ->
            // As in refresh, each issuer keeps its parent method for the checkout.
            method.issuers.forEach { it.method = method }
            adapter?.addAll(method.issuers)
        } ?: refresh()
    }

    override fun refresh() {
        startRefreshing()
        // Clearing first keeps rows from piling up when refresh runs more than once.
        adapter?.clear()
        API.getPaymentMethods { response, error ->
            stopRefreshing()
            if (response != null) {
                // Add the result to the list
                for (method in response.methods) {
                    // For example, a method with three issuers gives three issuer rows that each
                    // point back to that method, while a method with no issuers gives one row for
                    // itself.
                    if (method.issuers.isNotEmpty()) {
                        // Payment method has an issuer list
                        for (issuer in method.issuers) {
                            issuer.method = method
                            adapter?.add(issuer)
                        }
                    } else {
                        // Payment method does not have an issuer list
                        adapter?.add(method)
                    }
                }
            } else if (error != null) {
                // The callback passed to the error dialog finishes the host activity.
                context?.showError(error) { activity?.finish() }
            }
        }
    }

    override fun getAdapterCount(): Int {
        return adapter?.count ?: 0
    }

    override fun onItemClicked(position: Int) {
        adapter?.getItem(position)?.let { item ->
            when (item) {
                is PaymentMethod -> {
                    checkout(item)
                    sendEvent("payment_method_click", item.id)
                }
                is PaymentIssuer -> {
                    // An issuer whose method is null starts no checkout, but its click event is
                    // still sent.
                    item.method?.let {
                        checkout(it, item)
                    }
                    sendEvent("payment_issuer_click", item.id)
                }
                else -> {
                    print("Missing implementation for $item")
                }
            }
        }
    }

    private fun checkout(method: PaymentMethod, issuer: PaymentIssuer? = null) {
        rapport?.let {
            // Interaction and the progress bar are restored only on failure; on success they stay
            // locked while the order screen and browser open.
            setUserInteraction(false)
            progressBar.setVisible(true)
            API.pay(it, method, issuer) { response, error ->
                if (response != null) {
                    onPayResponse(response)
                } else {
                    setUserInteraction(true)
                    progressBar.setVisible(false)
                    context?.showError(error)
                }
            }
        }
    }

    private fun onPayResponse(response: PayResponse) {
        activity?.let {
            val intent = Intent(it, OrderActivity::class.java).apply {
                putPaymentId(response.id)
            }
            // With startActivityForResult, a negative request code means no result is delivered
            // back to this activity.
            it.startActivityForResult(intent, -1, null)
        }
        context?.openBrowser(response.url)
        sendEvent("payment_id", response.id)
    }

}
