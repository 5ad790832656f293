/*
 * Subclasses fill an ordered list through add; parameters exposes it read-only, keeping duplicate
 * keys.
 */
package org.quavalin.kentekeninfo.api.requests

abstract class ParametersRequest {
    private val mutableParameters = arrayListOf<Pair<String, Any?>>()
    val parameters : List<Pair<String, Any?>>
        get() = mutableParameters

    fun add(key: String, value: Any?) {
        mutableParameters.add(Pair(key, value))
    }
}
