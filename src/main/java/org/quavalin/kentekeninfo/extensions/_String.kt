/*
 * String helpers for the first word, email checks, German-locale formatting and letter spacing.
 */
package org.quavalin.kentekeninfo.extensions

import android.util.Patterns
import java.util.Locale

/**
 * Get first word of a string.
 */
fun String.firstWord(): String {
    // A leading space gives an empty first word; for example, " a b" yields "".
    return split(" ").run {
        if (isEmpty()) this@firstWord
        else first()
    }
}

fun String.isValidEmail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * Locale.GERMANY uses comma decimals, so "%.2f" applied to 3.5 gives "3,50".
 */
fun String.format(vararg args: Any): String = String.format(Locale.GERMANY, this, *args)

/**
 * For example, "AB1" becomes "A B 1".
 */
fun String.spaced(): String = toCharArray().joinToString(" ")
