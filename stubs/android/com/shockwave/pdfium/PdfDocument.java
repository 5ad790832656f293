/*
 * Stand-in for PdfiumAndroid's PdfDocument: that library is served by no package registry here,
 * and it ships Android-native code that cannot load on the JVM. Plain version: holds the document
 * as loaded by Apache PDFBox (see PdfiumCore), plus the Meta and Link value classes.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

public final class PdfDocument {

    /** Document information; the title is "" when the document has none. */
    public static final class Meta {
        private final String title;

        Meta(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A web link on a page: its target URI and its area in page points, measured from the page's
     * top-left corner (as the page appears when rendered).
     */
    public static final class Link {
        private final RectF bounds;
        private final String uri;

        Link(RectF bounds, String uri) {
            this.bounds = bounds;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public String getUri() {
            return uri;
        }
    }

    final PDDocument pdDocument;

    PdfDocument(PDDocument pdDocument) {
        this.pdDocument = pdDocument;
    }
}
