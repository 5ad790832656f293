/*
 * Item that also carries the list of PaymentIssuer entries offered under this method.
 */
package org.quavalin.kentekeninfo.model

class PaymentMethod(
    id: String,
    name: String,
    image: String,
    val issuers: List<PaymentIssuer>)
: Item(id, name, image)
