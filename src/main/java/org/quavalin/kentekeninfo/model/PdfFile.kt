package org.quavalin.kentekeninfo.model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.shockwave.pdfium.PdfiumCore

import java.io.File
import java.io.IOException
import java.io.Serializable

import org.quavalin.kentekeninfo.extensions.firstWord
import org.quavalin.kentekeninfo.extensions.resize

/**
 * Throws IOException when the file cannot be opened or parsed.
 */
class PdfFile @Throws(IOException::class) constructor(context: Context, val file: File) : Serializable {
    val title: String
    val kentekenplaat: String
    /**
     * A Bitmap is not serializable, so a serialized copy leaves the thumbnail out and reads it
     * back as null.
     */
    @Transient val thumbnail: Bitmap

    init {
        val core = PdfiumCore(context)
        val descriptor = context.contentResolver.openFileDescriptor(Uri.fromFile(file), "r")
        // Without a document, closeDocument can't release the descriptor, so it is closed here.
        val document = try { core.newDocument(descriptor) } catch (e: Exception) { descriptor?.close(); throw e }
        try {
            val meta = core.getDocumentMeta(document)
            title = meta.title
            // Both title and kentekenplaat come from the PDF's title metadata.
            kentekenplaat = meta.title.firstWord()

            // Page 0 is opened before its size is read or it is rendered.
            core.openPage(document, 0)
            val width = core.getPageWidthPoint(document, 0)
            val height = core.getPageHeightPoint(document, 0)

            // Sizes are in PDF points, so the bitmap has one pixel per point.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            core.renderPageBitmap(document, bmp, 0, 0, 0, width, height)
            // Passes half the height; e.g. an A4 page 842 points high gives 421.
            thumbnail = bmp.resize(height/2)
        } finally {
            core.closeDocument(document)
        }
    }
}
