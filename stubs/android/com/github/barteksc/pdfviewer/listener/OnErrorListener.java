/*
 * Stand-in for AndroidPdfViewer's OnErrorListener: that library is served by no package registry
 * here. Told by the PDFView stand-in when a document cannot be loaded.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
