/*
 * Holds a payment id and file id, either possibly null.
 */
package org.quavalin.kentekeninfo.api.requests

data class PaymentStatusRequest(
    val payment_id: String?,
    val file_id: String?
)
