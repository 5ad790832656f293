@file:JvmName("RapportFragmentKt")

package org.quavalin.kentekeninfo.fragments

/**
 * Log tag, kept equal to the fragment's class name.
 */
private const val TAG = "RapportFragment"
