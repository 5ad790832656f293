/*
 * Stand-in for AndroidPdfViewer's PDFView: that library is served by no package registry here,
 * and it is built on PdfiumAndroid's native code, which cannot load on the JVM. Plain version:
 * fromUri(uri)...load() opens the document through the PdfiumCore stand-in (PDFBox) on the main
 * thread, as a later main-looper message once the view has a size (like the library, which waits
 * for the size and hands its result back from a background task), renders the first page into a
 * Bitmap shown fitted to the view's width,
 * and reports the page count to onLoad, or any failure to onError. A tap on a web link of the
 * shown page goes to the link handler. Only the first page is shown, as a still picture, so the
 * double-tap, swipe, snap and fling options are accepted and have no effect.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.Collections;
import java.util.List;

public class PDFView extends View {

    private final Paint paint = new Paint();
    private int pageCount;
    private Bitmap page;
    private float pageWidthPoints;
    private List<PdfDocument.Link> links = Collections.emptyList();
    private LinkHandler linkHandler;
    private Configurator waitingConfigurator;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Pages of the last loaded document; 0 before a load succeeded. */
    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (waitingConfigurator != null && w > 0) {
            Configurator configurator = waitingConfigurator;
            waitingConfigurator = null;
            configurator.load();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null && getWidth() > 0) {
            float scale = getWidth() / (float) page.getWidth();
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(page, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page == null || linkHandler == null || links.isEmpty() || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float pointsPerPixel = pageWidthPoints / getWidth();
            float x = event.getX() * pointsPerPixel;
            float y = event.getY() * pointsPerPixel;
            for (PdfDocument.Link link : links) {
                if (link.getBounds().contains(x, y)) {
                    linkHandler.handleLinkEvent(new LinkTapEvent(link));
                    break;
                }
            }
        }
        return true;
    }

    public final class Configurator {
        private final Uri uri;
        private boolean antialiasing;
        private OnErrorListener onError;
        private OnLoadCompleteListener onLoad;
        private LinkHandler linkHandler;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator enableAntialiasing(boolean enable) {
            antialiasing = enable;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            return this;
        }

        public Configurator pageFling(boolean fling) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator linkHandler(LinkHandler handler) {
            linkHandler = handler;
            return this;
        }

        public void load() {
            if (getWidth() == 0) {
                waitingConfigurator = this;
            } else {
                post(this::show);
            }
        }

        private void show() {
            PdfiumCore core = new PdfiumCore(getContext());
            PdfDocument doc = null;
            int count;
            Bitmap bitmap = null;
            float widthPoints = 0;
            List<PdfDocument.Link> pageLinks = Collections.emptyList();
            try {
                doc = core.newDocument(getContext().getContentResolver().openFileDescriptor(uri, "r"));
                count = core.getPageCount(doc);
                if (count > 0) {
                    widthPoints = core.getPageWidthPoint(doc, 0);
                    float heightPoints = core.getPageHeightPoint(doc, 0);
                    // One pixel per point until the view has a width, then the view's width.
                    int width = getWidth() > 0 ? getWidth() : Math.round(widthPoints);
                    int height = Math.round(width * heightPoints / widthPoints);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    core.renderPageBitmap(doc, bitmap, 0, 0, 0, width, height);
                    pageLinks = core.getPageLinks(doc, 0);
                }
            } catch (Exception e) {
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            } finally {
                if (doc != null) {
                    core.closeDocument(doc);
                }
            }
            pageCount = count;
            page = bitmap;
            pageWidthPoints = widthPoints;
            links = pageLinks;
            PDFView.this.linkHandler = linkHandler;
            paint.setAntiAlias(antialiasing);
            paint.setFilterBitmap(antialiasing);
            invalidate();
            if (onLoad != null) {
                onLoad.loadComplete(count);
            }
        }
    }
}
