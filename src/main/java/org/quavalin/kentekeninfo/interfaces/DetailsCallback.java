/*
 * Single-method listener that receives a URL together with its label on click.
 */
package org.quavalin.kentekeninfo.interfaces;

public interface DetailsCallback {

    void onUrlClick(String url, String label);

}
