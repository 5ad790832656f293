/*
 * Counted key, name, value and description entry whose only mutable field is the selected flag.
 */
package org.quavalin.kentekeninfo.model

data class Eigenschap(
    val key: String,
    val name: String,
    val value: String,
    val description: String,
    val count: Int,
    var selected: Boolean) {

    fun isSelected() = selected
}
