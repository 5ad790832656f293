/*
 * Payment reply holding its id and a url.
 */
package org.quavalin.kentekeninfo.api.responses

data class PayResponse(
    val id: String,
    val url: String
)
