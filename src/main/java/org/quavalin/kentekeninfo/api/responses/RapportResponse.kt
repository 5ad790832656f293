/*
 * Wraps a single Rapport as the whole body of this response.
 */
package org.quavalin.kentekeninfo.api.responses

import org.quavalin.kentekeninfo.model.Rapport

data class RapportResponse(
    val rapport: Rapport
)
