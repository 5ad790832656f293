/*
 * Turns each selected name into a parameter set to true.
 */
package org.quavalin.kentekeninfo.api.requests

class RapportRequest(selections: List<String>?) : ParametersRequest() {
    init {
        selections?.forEach {
            add(it, true)
        }
    }
}
