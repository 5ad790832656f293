/*
 * Seven lowercase payment states; each constant's name() returns exactly the spelling shown.
 */
package org.quavalin.kentekeninfo.model

enum class PaymentStatus {
    canceled,
    expired,
    failed,
    open,
    paid,
    pending,
    unknown
}
