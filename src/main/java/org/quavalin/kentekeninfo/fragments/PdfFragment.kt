/*
 * Shows a PDF that the host activity's intent names, either as a URL to download or as a local
 * file. Once the view exists, `refresh` starts the download chain (`downloadPdf` by string, then
 * by Uri, then with a target file via Fuel), which calls `openPdf` on success; a local file goes
 * to `openPdf` directly. `openPdf` renders the file in the `PDFView`, records it in `displayedPdf`
 * and reads its metadata title on a background thread. The share menu item stays hidden until
 * rendering reports success. Sharing uses `displayedPdf`.
 */
package org.quavalin.kentekeninfo.fragments

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.io.File
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.delay
import org.quavalin.kentekeninfo.extensions.getFile
import org.quavalin.kentekeninfo.extensions.setVisible
import org.quavalin.kentekeninfo.extensions.showError
import org.quavalin.kentekeninfo.extensions.showToast
import org.quavalin.kentekeninfo.extensions.getUrl
import org.quavalin.kentekeninfo.extensions.background
import org.quavalin.kentekeninfo.extensions.foreground
import org.quavalin.kentekeninfo.fragments.base.BaseFragment

private const val TAG = "PdfFragment"

open class PdfFragment : BaseFragment() {

    /**
     * Read from the activity intent on first access and fixed from then on. It is null when the
     * fragment is detached or the intent carries no URL.
     */
    private val downloadUrl by lazy { activity?.intent?.getUrl() }
    private val file by lazy { activity?.intent?.getFile() }
    /**
     * Set by `openPdf` once loading has been started. While it is null, the share action does
     * nothing.
     */
    private var displayedPdf: File? = null

    /**
     * Assigned in `onViewCreated`. The download and load callbacks use it, so `refresh` must not
     * run before the view is created.
     */
    internal lateinit var progressBar: ProgressBar
    private lateinit var pdfView: PDFView

    private var shareItem: MenuItem? = null

    override fun getLayoutId() = R.layout.fragment_pdf

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.share, menu)

        shareItem = menu.findItem(R.id.action_share)
        // Hidden until `onLoad` in `openPdf` makes it visible, so sharing is offered only after
        // pages have loaded.
        shareItem?.setVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progressBar)
        pdfView = view.findViewById(R.id.pdfView)

        // Called here because `refresh` and its callbacks need `progressBar` and `pdfView` to be
        // assigned already.
        refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> displayedPdf?.let { sharePdf(it) }
        }
        // The result of super is returned whether or not the share item was handled.
        return super.onOptionsItemSelected(item)
    }

    fun refresh() {
        // If the intent carries both a URL and a file, both are processed, one after the other.
        downloadUrl?.let { downloadPdf(it) }
        file?.let { openPdf(it) }
    }

    protected fun downloadPdf(url: String) {
        sendEvent("pdf_download", url)

        downloadPdf(Uri.parse(url))
    }

    private fun downloadPdf(uri: Uri) {
        // Any earlier copy is deleted so that the download writes a fresh file. If `getFile`
        // returns null (no context or no last path segment), nothing is downloaded.
        getFile(uri)?.run {
            delete()

            downloadPdf(uri, this)
        }
    }

    private fun getFile(uri: Uri): File? {
        return context?.run {
            // For example, ".../docs/report" becomes filesDir/report.pdf, while ".../a.pdf" stays
            // filesDir/a.pdf.
            uri.lastPathSegment?.let { filename ->
                val dir = ContextWrapper(this).filesDir

                if (filename.endsWith(".pdf")) File(dir, filename)
                else File(dir, filename + ".pdf")
            }
        }
    }

    internal fun downloadPdf(uri: Uri, file: File) {
        // Fuel streams the response into `file`. On failure the spinner is hidden and an error is
        // shown, and each retry writes into the same file again.
        Fuel.download(uri.toString())
                .fileDestination { _, _ -> file }
                .response { result ->
                    result.success {
                        openPdf(file)
                    }
                    result.failure { error ->
                        progressBar.setVisible(false)
                        context?.showError(error) {
                            // Retry the download after a short pause
                            context?.delay(3000) { downloadPdf(uri, file) }
                        }
                    }
                }
    }

    internal fun openPdf(displayedPdf: File) {
        context?.let {
            try {
                // `getUriForFile` throws if the file lies outside the provider's configured paths.
                // The catch below turns that into a toast.
                val fileUri: Uri = FileProvider.getUriForFile(it, "org.quavalin.kentekeninfo.provider", displayedPdf)

                pdfView.fromUri(fileUri)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .pageSnap(false)
                        .pageFling(false)
                        .onError { t ->
                            Log.e(TAG, "Error: ${t.localizedMessage}")
                            t.printStackTrace()
                        }
                        .onLoad { nbPages ->
                            Log.d(TAG, "Loaded pages: $nbPages")

                            // Rendering succeeded, so the spinner goes away and the file becomes
                            // shareable.
                            progressBar.setVisible(false)
                            shareItem?.setVisible(true)
                        }
                        .linkHandler { link ->
                            val uri = link.link.uri

                            sendEvent("pdf_url", uri)
                            openUrl(uri)
                        }
                        .load()

                // Assigned right after `load()` starts, without waiting for `onLoad`, so a file
                // that later fails in `onError` is still recorded.
                this.displayedPdf = displayedPdf
            } catch (e: Exception) {
                it.showToast("Error: ${e.localizedMessage}")
            }
        }

        // Pdfium opens the document off the main thread. The title and spinner updates go back to
        // the foreground. This runs even when the viewer block above was skipped or failed.
        background {
            val title = getTitle(displayedPdf)

            foreground {
                activity?.title = title

                // Also hides the spinner when `onLoad` never fires, for example after a render
                // error.
                progressBar.setVisible(false)
            }
        }
    }

    private fun getTitle(file: File): String? {
        var title: String? = null
        // Returns null when the fragment has no context.
        val context = context ?: return title

        var document: PdfDocument? = null
        val pdfiumCore: PdfiumCore = PdfiumCore(context)

        var parcelFileDescriptor: ParcelFileDescriptor? = null
        try {
            parcelFileDescriptor = context.contentResolver?.openFileDescriptor(Uri.fromFile(file), "r")
            document = pdfiumCore.newDocument(parcelFileDescriptor)

            val meta = pdfiumCore.getDocumentMeta(document)
            // The title is left null if any step above throws.
            title = meta.title
        } catch (e: Exception) {
            Log.e(TAG, "Error extracting metadata of file $file: ${e.localizedMessage}")
            e.printStackTrace()
        } finally {
            // newDocument may have thrown before assigning, so only a document that was opened
            // gets closed; otherwise the file descriptor is closed on its own.
            if (document != null) {
                pdfiumCore.closeDocument(document)
            } else {
                parcelFileDescriptor?.close()
            }
        }
        return title
    }

    private fun sharePdf(file: File) {
        sendEvent("pdf_share", file.name)

        context?.let {
            try {
                val fileUri: Uri = FileProvider.getUriForFile(it, "org.quavalin.kentekeninfo.provider", file)

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.apply {
                    // Lets the receiving app access the content Uri for the file.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // This is the activity title, which `openPdf` may have replaced with the PDF's
                    // metadata title.
                    putExtra(Intent.EXTRA_SUBJECT, activity?.title)
                }
                startActivity(shareIntent)
            } catch (e: Exception) {
                it.showToast("Error: ${e.localizedMessage}")
            }
        }
    }
}
