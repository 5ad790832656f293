/*
 * Loosely matches text by stripping everything except ASCII letters, digits and spaces from both
 * strings and lowercasing them. For example, "AB-12" then contains "ab12".
 */
package org.quavalin.kentekeninfo.tools

import java.util.Locale

object Comparer {

    private const val sanitizeRegex = "[^A-Za-z0-9 ]"

    private fun sanitizeString(text: String): String {
        return Regex(sanitizeRegex).replace(text, "").lowercase(Locale.GERMAN)
    }

    @JvmStatic
    fun contains(text: String?, constraint:String?): Boolean {
        // A null text or constraint never matches.
        return if (constraint != null && text != null) {
            sanitizeString(text).contains(sanitizeString(constraint))
        } else {
            false
        }
    }
}
