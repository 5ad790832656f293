/*
 * Wraps a list of PaymentMethod entries.
 */
package org.quavalin.kentekeninfo.api.responses

import org.quavalin.kentekeninfo.model.PaymentMethod

data class PaymentMethodsResponse(
    val methods: List<PaymentMethod>
)
