/*
 * One page of Eigenschap results, with page index, page count, total.
 */
package org.quavalin.kentekeninfo.api.responses

import org.quavalin.kentekeninfo.model.Eigenschap

data class EigenschappenResponse(
    val page: Int,
    val pages: Int,
    val total: Int,
    val eigenschappen: List<Eigenschap>
)
