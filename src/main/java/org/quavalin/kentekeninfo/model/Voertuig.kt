/*
 * Holds basic vehicle data and derives display text from it. Where brand, model, issue date or
 * plate text are missing, it falls back to fixed Dutch placeholders or to the formatted
 * registration.
 */
package org.quavalin.kentekeninfo.model

import org.quavalin.kentekeninfo.tools.Formatter

open class Voertuig(val kenteken: String,
                    val kentekenplaat: String?,
                    val merk: String?,
                    val model: String?,
                    val soort: String?,
                    val afgifte: String?) {

    /**
     * A model without a brand falls through to the placeholder, because the model is shown only
     * next to a brand.
     */
    fun getFormattedNaam(): String {
        return when {
            !merk.isNullOrEmpty() && !model.isNullOrEmpty() -> "$merk $model"
            !merk.isNullOrEmpty() -> merk
            else -> "Onbekend merk/model"
        }
    }

    open fun getFormattedDatum(): String {
        return if (!afgifte.isNullOrEmpty())
            "Afgifte: $afgifte"
        else
            "Afgifte: onbekend"
    }

    /**
     * The stored plate text wins when it is non-empty. Otherwise the raw registration is
     * formatted, and the !! throws if the formatter returns null.
     */
    override fun toString(): String {
        return if (!kentekenplaat.isNullOrEmpty())
            kentekenplaat
        else
            Formatter.formatKenteken(kenteken)!!
    }
}
