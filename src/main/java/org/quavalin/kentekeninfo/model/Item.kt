/*
 * Open, serializable base holding id, name and image strings, extended by both payment types.
 */
package org.quavalin.kentekeninfo.model

import java.io.Serializable

open class Item(
    val id: String,
    val name: String,
    val image: String) : Serializable
