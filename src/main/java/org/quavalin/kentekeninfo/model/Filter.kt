/*
 * Immutable, serializable record of a key, a display name and its plural form.
 */
package org.quavalin.kentekeninfo.model

import java.io.Serializable

data class Filter(
    val key: String,
    val name: String,
    val plural: String) : Serializable
