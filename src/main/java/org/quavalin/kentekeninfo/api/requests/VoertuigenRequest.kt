/*
 * Adds comma-joined selections, then a page number: count 0 to 99 gives page 1.
 */
package org.quavalin.kentekeninfo.api.requests

import android.text.TextUtils

class VoertuigenRequest(selections: Map<String, List<String>>?, count: Int) : ParametersRequest() {
    init {
        selections?.forEach {
            add(it.key, TextUtils.join(",", it.value))
        }
        add("pagina", count / 100 + 1)
    }
}
