/*
 * Listener that receives a Kenteken on favorite and on delete events.
 */
package org.quavalin.kentekeninfo.interfaces;

import org.quavalin.kentekeninfo.model.Kenteken;

public interface DatabaseCallback {

    void onFavorited(Kenteken kenteken);

    void onDeleted(Kenteken kenteken);

}
