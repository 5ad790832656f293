/*
 * Holds one kenteken's plate, soort, merk, model, handelsbenaming, samenvatting and a list of
 * Details.
 */
package org.quavalin.kentekeninfo.api.responses

import org.quavalin.kentekeninfo.model.Details

data class KentekenResponse (
    val kenteken: String,
    val kentekenplaat: String,
    val soort: String,
    val merk: String,
    val model: String,
    val handelsbenaming: String,
    val samenvatting: String,
    val details: List<Details>
)
