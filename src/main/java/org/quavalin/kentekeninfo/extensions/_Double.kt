/*
 * Formats euros with two decimals, or "Gratis" when not positive.
 */
package org.quavalin.kentekeninfo.extensions

fun Double.currency(): String {
    return if (this <= 0) "Gratis" else String.format("\u20ac %.2f", this)
}
