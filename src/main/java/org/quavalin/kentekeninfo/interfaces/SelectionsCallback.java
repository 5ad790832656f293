/*
 * Listener that receives a key-to-values map, the same shape that Formatter.encodeSelections
 * encodes.
 */
package org.quavalin.kentekeninfo.interfaces;

import java.util.List;
import java.util.Map;

public interface SelectionsCallback {

    void onSelections(Map<String, List<String>> selections);

}
