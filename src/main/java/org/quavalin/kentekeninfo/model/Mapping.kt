/*
 * Pairs a name with its Filter list; unlike Filter, it is not Serializable.
 */
package org.quavalin.kentekeninfo.model

class Mapping(
    val name: String,
    val filters: List<Filter>)
