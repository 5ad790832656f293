package org.quavalin.kentekeninfo.model

import java.io.Serializable

/**
 * A product of a rapport. kilometers tells that it needs the mileage; selected follows the user's
 * ticks.
 */
data class Product(
    val id: String,
    val name: String,
    val description: String,
    val price: Double,
    val kilometers: Boolean,
    var selected: Boolean) : Serializable
