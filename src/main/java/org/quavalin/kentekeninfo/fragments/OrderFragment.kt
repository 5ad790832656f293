/*
 * Polls the payment status for the file and payment ids taken from the launching activity's
 * intent, and answers each result with a dialog. A check runs in onCreate and again on each resume
 * after a pause until payment is seen. The open, pending and paid-without-report dialogs chain
 * further checks. Errors retry after a delay, and a paid response with a report URL goes to
 * downloadPdf.
 */
package org.quavalin.kentekeninfo.fragments

import android.os.Bundle
import android.util.Log
import org.quavalin.kentekeninfo.api.API
import org.quavalin.kentekeninfo.api.responses.PaymentStatusResponse
import org.quavalin.kentekeninfo.extensions.delay
import org.quavalin.kentekeninfo.extensions.getPaymentId
import org.quavalin.kentekeninfo.extensions.openBrowser
import org.quavalin.kentekeninfo.extensions.showDialog
import org.quavalin.kentekeninfo.extensions.showError
import org.quavalin.kentekeninfo.model.PaymentStatus

private const val TAG = "OrderFragment"

class OrderFragment: PdfFragment() {
	private var hasPaid = false
	private var hasPaused = false
	private val fileId: String? by lazy {
		activity?.intent?.data?.lastPathSegment
	}
	private val paymentId: String? by lazy {
		activity?.intent?.getPaymentId()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// With no file id in the intent, no check is ever started.
		if(!fileId.isNullOrEmpty()) checkPaymentStatus()
	}

	override fun onPause() {
		super.onPause()
		hasPaused = true
	}

	override fun onResume() {
		super.onResume()
		// Returning from the payment page in the browser triggers a new check; once paid, resumes
		// stop polling.
		if(hasPaused && !hasPaid) checkPaymentStatus()
	}

	fun hasPaid() = hasPaid

	private fun checkPaymentStatus(): Unit = API.paymentStatus(paymentId, fileId) { response, error ->
		if(response != null) onPaymentStatusResponse(response)
		else if(error != null) context?.run {
			// A failed request schedules another check through delay(3000), so errors keep
			// retrying.
			showError(error) { context?.delay(3000) { checkPaymentStatus() } }
		}
	}

	private fun onPaymentStatusResponse(response: PaymentStatusResponse){
		Log.d(TAG, "Payment status: ${response.status}")
		sendEvent("payment_status_check", response.id)
		when(response.status){
			PaymentStatus.open -> onStatusOpen(response)
			PaymentStatus.paid -> onStatusPaid(response)
			PaymentStatus.pending -> onStatusPending()
			// A missing status ends polling with no dialog.
			null -> {}
			else -> onStatusFailure()
		}
	}

	/**
	 * Starts at 1, so the first reopening of the payment page reports 2.
	 */
	private var attempts = 1
	private fun onStatusOpen(response: PaymentStatusResponse){
		context?.let { it.showDialog("Betaling staat open", "Probeer het nog een keer.") {
			response.payment_url?.let {
				context?.openBrowser(it)
				attempts += 1
				sendEvent("payment_attempt", attempts)
			} ?: checkPaymentStatus()
		} }
	}
	private fun onStatusPaid(response: PaymentStatusResponse){
		hasPaid = true
		sendEvent("payment_received", response.id)
		response.rapport_url?.let {
			downloadPdf(it)
			// return skips the second dialog, which is only for a paid response without a report
			// URL.
			context?.let { it.showDialog("Betaling ontvangen!", "Je rapport wordt geladen, even geduld."); return }
		}
		// The report is not ready yet, so this dialog's callback polls until a rapport_url
		// arrives.
		context?.let { it.showDialog("Betaling ontvangen!", "Je rapport wordt aangemaakt, even geduld.") { checkPaymentStatus() } }
	}
	private fun onStatusPending(){
		context?.let { it.showDialog("Betaling in verwerking", "Je betaling wordt verwerkt, even geduld.") { checkPaymentStatus() } }
	}
	private fun onStatusFailure(){
		// Any status not handled above counts as failure and closes the activity.
		context?.let { it.showDialog("Betaling mislukt", "Probeer het later nog een keer.") { activity?.finish() } }
	}
}
