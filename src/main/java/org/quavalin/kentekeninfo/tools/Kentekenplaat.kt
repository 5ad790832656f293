/*
 * Builds the licence plate view for a vehicle by choosing a layout from its lowercased type. It
 * fills in the registration text and sets an accessibility label. Each private builder inflates
 * one layout without a parent view. Car and motorcycle plates use the formatted registration.
 * Moped and light-moped plates split the raw six-character registration into two halves of three.
 */
package org.quavalin.kentekeninfo.tools

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import java.util.Locale

import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.Accessibility
import org.quavalin.kentekeninfo.model.Voertuig

object Kentekenplaat {

    @JvmStatic
    operator fun get(inflater: LayoutInflater, voertuig: Voertuig): View {
        return get(inflater, voertuig.soort, voertuig.kenteken)
    }

    @JvmStatic
    operator fun get(inflater: LayoutInflater, soort: String?, kenteken: String): View {
        // Type matching ignores case, so "Motor" selects the motorcycle layout. A null or
        // unrecognised type falls back to the car plate.
        val view: View = when(soort?.lowercase(Locale.GERMAN)) {
            null -> auto(inflater, kenteken)
            "bromfiets", "brommobiel" -> bromfiets(inflater, kenteken)
            "snorfiets" -> snorfiets(inflater, kenteken)
            "motor" -> motor(inflater, kenteken)
            // Quads and trikes can carry either a moped or a motorcycle registration
            "quad", "trike" -> when {
                Formatter.isBromfiets(kenteken) -> bromfiets(inflater, kenteken)
                else -> motor(inflater, kenteken)
            }
            else -> auto(inflater, kenteken)
        }
        // The label always uses the formatted registration, whichever layout was chosen.
        Accessibility.setAccessibilityLabel(view, Formatter.formatKenteken(kenteken))
        return view
    }

    private fun auto(inflater: LayoutInflater, kenteken: String?): View {
        val view = inflater.inflate(R.layout.kentekenplaat_auto, null)
        if (kenteken != null) {
            view.findViewById<TextView>(R.id.kenteken).text = Formatter.formatKenteken(kenteken)
        }
        return view
    }

    private fun bromfiets(inflater: LayoutInflater, kenteken: String?): View {
        val view = inflater.inflate(R.layout.kentekenplaat_bromfiets, null)
        // Only a six-character registration is split, for example "ABC123" into "ABC" and "123".
        // Any other length leaves the layout's text views as inflated.
        if (kenteken != null && kenteken.length == 6) {
            view.findViewById<TextView>(R.id.kenteken1).text = kenteken.substring(0, 3)
            view.findViewById<TextView>(R.id.kenteken2).text = kenteken.substring(3)
        }
        return view
    }

    private fun snorfiets(inflater: LayoutInflater, kenteken: String?): View {
        val view = inflater.inflate(R.layout.kentekenplaat_snorfiets, null)
        if (kenteken != null && kenteken.length == 6) {
            view.findViewById<TextView>(R.id.kenteken1).text = kenteken.substring(0, 3)
            view.findViewById<TextView>(R.id.kenteken2).text = kenteken.substring(3)
        }
        return view
    }

    private fun motor(inflater: LayoutInflater, kenteken: String?): View {
        val view = inflater.inflate(R.layout.kentekenplaat_motor, null)
        if (kenteken != null) {
            val formatted = Formatter.formatKenteken(kenteken)
            // The plate is split at the first dash only when the formatted registration is eight
            // characters long and the dash is not its first character. For example, "12-ABC-3"
            // gives "12" and "ABC-3".
            if (formatted != null && formatted.length == 8) {
                val index = formatted.indexOf("-")
                if (index > 0) {
                    view.findViewById<TextView>(R.id.kenteken1).text = formatted.substring(0, index)
                    view.findViewById<TextView>(R.id.kenteken2).text = formatted.substring(index + 1)
                }
            }
        }
        return view
    }

}
