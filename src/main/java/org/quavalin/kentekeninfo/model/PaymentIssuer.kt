/*
 * Item with a mutable method reference that stays null until something assigns it.
 */
package org.quavalin.kentekeninfo.model

class PaymentIssuer(
    id: String,
    name: String,
    image: String) : Item(id, name, image) {

    var method: PaymentMethod? = null
}
