/*
 * Carries a total count together with a list of Voertuig entries.
 */
package org.quavalin.kentekeninfo.api.responses

import org.quavalin.kentekeninfo.model.Voertuig

data class VoertuigenResponse(
    val total: Int,
    val voertuigen: List<Voertuig>
)
