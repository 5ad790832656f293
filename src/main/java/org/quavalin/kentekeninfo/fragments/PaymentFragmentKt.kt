@file:JvmName("PaymentFragmentKt")

package org.quavalin.kentekeninfo.fragments

/**
 * Log tag naming this fragment, private to this file.
 */
private const val TAG = "PaymentFragment"
