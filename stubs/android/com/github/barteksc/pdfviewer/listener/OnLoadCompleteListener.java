/*
 * Stand-in for AndroidPdfViewer's OnLoadCompleteListener: that library is served by no package
 * registry here. Told by the PDFView stand-in the page count of a loaded document.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
