/*
 * Stand-in for PdfiumAndroid's PdfiumCore: that library is served by no package registry here, and
 * it ships Android-native code (pdfium) that cannot load on the JVM. Plain version: hands the work
 * on to Apache PDFBox. newDocument reads all bytes from the descriptor (and closes it, as the bytes
 * are all the document needs); page sizes are the page's crop box (which is the media box unless
 * the page sets a crop box) in points, rounded, with width and height swapped for pages rotated by
 * 90 or 270 degrees, so they match what is rendered; renderPageBitmap renders the page with
 * PDFBox's PDFRenderer, scales it to the requested size and copies the ARGB pixels into the
 * Bitmap (any config, e.g. RGB_565), clipped to the Bitmap.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    /** The context is not needed by the PDFBox version. */
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        if (fd == null) {
            throw new IOException("No file descriptor to read the document from");
        }
        byte[] bytes;
        try {
            bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        } finally {
            fd.close();
        }
        return new PdfDocument(Loader.loadPDF(bytes));
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        String title = doc.pdDocument.getDocumentInformation().getTitle();
        return new PdfDocument.Meta(title == null ? "" : title);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pdDocument.getNumberOfPages();
    }

    /** Checks that the page exists (IndexOutOfBoundsException otherwise); returns its index. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.pdDocument.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return Math.round(pageSize(doc, pageIndex)[0]);
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return Math.round(pageSize(doc, pageIndex)[1]);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
            int startX, int startY, int drawSizeX, int drawSizeY) {
        int[] pixels = renderPixels(doc, pageIndex, drawSizeX, drawSizeY);
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int right = Math.min(bitmap.getWidth(), startX + drawSizeX);
        int bottom = Math.min(bitmap.getHeight(), startY + drawSizeY);
        if (right <= left || bottom <= top) {
            return;
        }
        int offset = (top - startY) * drawSizeX + (left - startX);
        bitmap.setPixels(pixels, offset, drawSizeX, left, top, right - left, bottom - top);
    }

    /** The web links on a page, with bounds in points from the page's top-left corner. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        PDPage page = doc.pdDocument.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAction action = ((PDAnnotationLink) annotation).getAction();
                PDRectangle rect = annotation.getRectangle();
                if (action instanceof PDActionURI && rect != null) {
                    RectF bounds = new RectF(
                            rect.getLowerLeftX() - box.getLowerLeftX(),
                            box.getUpperRightY() - rect.getUpperRightY(),
                            rect.getUpperRightX() - box.getLowerLeftX(),
                            box.getUpperRightY() - rect.getLowerLeftY());
                    links.add(new PdfDocument.Link(bounds, ((PDActionURI) action).getURI()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return links;
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.pdDocument.close();
        } catch (IOException e) {
            // Nothing is left to release; the document was loaded from memory.
        }
    }

    /** Width and height in points of the page as rendered (crop box, rotation applied). */
    static float[] pageSize(PdfDocument doc, int pageIndex) {
        PDPage page = doc.pdDocument.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        boolean quarterTurn = page.getRotation() % 180 != 0;
        return quarterTurn
                ? new float[] {box.getHeight(), box.getWidth()}
                : new float[] {box.getWidth(), box.getHeight()};
    }

    /** The page rendered to exactly width x height pixels, as ARGB ints, row by row. */
    static int[] renderPixels(PdfDocument doc, int pageIndex, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Render size must be positive: " + width + "x" + height);
        }
        float[] size = pageSize(doc, pageIndex);
        float scale = Math.max(width / size[0], height / size[1]);
        BufferedImage rendered;
        try {
            rendered = new PDFRenderer(doc.pdDocument).renderImage(pageIndex, scale);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(rendered, 0, 0, width, height, null);
        g.dispose();
        return image.getRGB(0, 0, width, height, null, 0, width);
    }
}
