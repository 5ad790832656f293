/*
 * Stand-in for AndroidPdfViewer's LinkTapEvent: that library is served by no package registry
 * here. Plain version: the tapped link.
 */
package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

public final class LinkTapEvent {

    private final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
