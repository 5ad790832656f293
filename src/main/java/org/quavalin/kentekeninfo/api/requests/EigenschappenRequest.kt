/*
 * Collects search text, comma-joined selections and a page number as ordered query parameters.
 */
package org.quavalin.kentekeninfo.api.requests

import android.text.TextUtils

class EigenschappenRequest(text: String?, selections: Map<String, List<String>>?, count: Int) : ParametersRequest() {
    init {
        if (!text.isNullOrEmpty()) add("text", "*$text*")
        selections?.forEach {
            add(it.key, TextUtils.join(",", it.value))
        }
        // Count 250 gives 250/100+1, page 3.
        add("pagina", count / 100 + 1)
    }
}
