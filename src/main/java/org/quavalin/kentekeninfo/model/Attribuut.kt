/*
 * Immutable key, name, value and description record that can go through Java serialization.
 */
package org.quavalin.kentekeninfo.model

import java.io.Serializable

data class Attribuut(
    val key: String,
    val name: String,
    val value: String,
    val description: String) : Serializable
