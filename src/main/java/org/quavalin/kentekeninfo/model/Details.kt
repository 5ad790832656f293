/*
 * Groups a list of Attribuut entries under one name, with data-class equality and copying.
 */
package org.quavalin.kentekeninfo.model

data class Details(
    val name: String,
    val details: List<Attribuut>)
