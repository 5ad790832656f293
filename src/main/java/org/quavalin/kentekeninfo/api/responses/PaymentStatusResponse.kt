/*
 * Payment id with a nullable status, payment url and rapport url.
 */
package org.quavalin.kentekeninfo.api.responses

import org.quavalin.kentekeninfo.model.PaymentStatus

data class PaymentStatusResponse(
    val id: String,
    val status: PaymentStatus?,
    val payment_url: String?,
    val rapport_url: String?
)
