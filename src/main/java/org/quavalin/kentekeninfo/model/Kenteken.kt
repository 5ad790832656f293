/*
 * Extends Voertuig with a row id, a favourite flag and a timestamp, passing null as the parent's
 * last argument.
 */
package org.quavalin.kentekeninfo.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Kenteken(
    val id: Long,
    kenteken: String,
    kentekenplaat: String,
    merk: String?,
    model: String?,
    soort: String?,
    val isFavoriet: Boolean,
    val timestamp: Long) : Voertuig(kenteken, kentekenplaat, merk, model, soort, null) {

    /**
     * Reads timestamp as epoch milliseconds and prints it as dd-MM-yyyy in the default time zone,
     * after a fixed label.
     */
    override fun getFormattedDatum(): String {
        return "Opgezocht op " + SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Date(timestamp))
    }
}
