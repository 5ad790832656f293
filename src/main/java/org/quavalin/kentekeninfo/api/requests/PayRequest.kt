/*
 * Payment request data; kilometerstand and issuer may be null.
 */
package org.quavalin.kentekeninfo.api.requests

data class PayRequest(
    val kenteken: String,
    val products: List<String>,
    val kilometerstand: Int?,
    val method: String,
    val issuer: String?
)
