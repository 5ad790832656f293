/*
 * Holds one serializable report offer for a registration, together with its selectable products.
 * Each Product's selected flag decides both the summed amount and whether any chosen product needs
 * kilometers.
 */
package org.quavalin.kentekeninfo.model

import java.io.Serializable

data class Rapport(val id: String,
                   val kenteken: String,
                   val kentekenplaat: String,
                   val name: String,
                   val description: String,
                   val icon: String,
                   val images: List<String>,
                   val preview: String,
                   val example: String,
                   val products: List<Product>,
                   val price: Double,
                   var kilometerstand: Int?) :
        Serializable {

    fun selections(): List<Product> {
        return products.filterTo(ArrayList<Product>()) { it.selected }
    }

    /**
     * Adds up the prices of the selected products only, so with nothing selected the result is
     * 0.0.
     */
    fun amount(): Double {
        return selections().sumOf { it.price }
    }

    fun kilometers(): Boolean {
        return products.any { it.selected && it.kilometers }
    }
}
