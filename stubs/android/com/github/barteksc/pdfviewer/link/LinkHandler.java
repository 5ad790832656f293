/*
 * Stand-in for AndroidPdfViewer's LinkHandler: that library is served by no package registry
 * here. Told by the PDFView stand-in when a web link on the shown page is tapped.
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
