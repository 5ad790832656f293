/*
 * Declares a single callback, refresh, that takes no arguments and returns nothing.
 */
package org.quavalin.kentekeninfo.interfaces

interface Refresh {
    fun refresh()
}
