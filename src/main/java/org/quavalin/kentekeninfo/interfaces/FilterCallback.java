/*
 * Single-method listener that is handed the Filter that was clicked.
 */
package org.quavalin.kentekeninfo.interfaces;

import org.quavalin.kentekeninfo.model.Filter;

public interface FilterCallback {

    void onFilterClick(Filter filter);

}
