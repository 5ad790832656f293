/*
 * Shows the PDF files kept in the app's internal files directory as a grid of reports that can be
 * filtered, opened and deleted. A refresh clears the list and search query, then reads and parses
 * the files on a background thread and hands the result to the adapter on the main thread. The
 * adapter is shared state: it is created once the view exists, and every other method reaches it
 * null-safely, so calls made before then do nothing. Taps open a file in PdfActivity, and the
 * context menu deletes it from disk and from the list.
 */
package org.quavalin.kentekeninfo.fragments

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import java.io.File
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.activities.PdfActivity
import org.quavalin.kentekeninfo.adapters.RapportAdapter
import org.quavalin.kentekeninfo.extensions.background
import org.quavalin.kentekeninfo.extensions.foreground
import org.quavalin.kentekeninfo.extensions.putFile
import org.quavalin.kentekeninfo.extensions.setVisible
import org.quavalin.kentekeninfo.extensions.showToast
import org.quavalin.kentekeninfo.extensions.widthDp
import org.quavalin.kentekeninfo.fragments.base.FilterFragment
import org.quavalin.kentekeninfo.model.PdfFile

private const val TAG = "RapportenFragment"

class RapportenFragment : FilterFragment() {

    /**
     * Null until onViewCreated runs with a context.
     */
    private var adapter: RapportAdapter? = null

    override fun getLayoutId() = R.layout.fragment_filter
    override fun getAdapterCount(): Int = adapter?.count ?: 0
    /**
     * One column per 120 dp of width, rounded down: 360 dp gives 3 and 250 dp gives 2. Without a
     * context the grid falls back to 1.
     */
    override fun getColumns(): Int = context?.let { (it.widthDp / 120).toInt() } ?: 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            adapter = RapportAdapter(it)
            gridView.adapter = adapter
            // Long presses on grid items open the menu built in onCreateContextMenu.
            registerForContextMenu(gridView)
        }
        refresh()
    }

    override fun onEndlessScroll() {}
    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, menuInfo)
        activity?.menuInflater?.inflate(R.menu.delete, menu)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The position comes from the grid's menu info, so it is the tapped item's index in the
        // adapter's current, possibly filtered, contents.
        val position = (item.menuInfo as AdapterView.AdapterContextMenuInfo).position
        deletePdf(position)
        return super.onContextItemSelected(item)
    }

    override fun updateQueryHint() {
        searchView?.queryHint = getString(R.string.hint_kenteken_merk_model)
    }

    override fun refresh() {
        startRefreshing()
        adapter?.clear()
        // Passing false only clears the field; it does not submit an empty query.
        searchView?.setQuery("", false)
        getPdfFiles {
            adapter?.addAll(it)
            updatePlaceholder()
            stopRefreshing()
        }
    }

    private fun updatePlaceholder() {
        // A null adapter makes the check false, so the placeholder is then hidden.
        if (adapter?.isTotalEmpty == true) {
            placeholder?.text = getString(R.string.rapporten_placeholder)
            placeholder?.setVisible(true)
        } else {
            placeholder?.setVisible(false)
        }
    }

    private fun deletePdf(position: Int) {
        adapter?.getItem(position)?.let {
            // The event is sent before the delete is attempted, even if the delete then fails.
            sendEvent("rapporten_delete", it.kentekenplaat)
            // The adapter and placeholder change only when the file is really removed from disk,
            // so the list never drops an entry that still exists.
            if (it.file.delete()) {
                context?.showToast(R.string.rapport_deleted)
                adapter?.remove(it)
                updatePlaceholder()
            }
        }
    }

    // Loads the PDF files in the background and hands them to the callback on the main thread
    private fun getPdfFiles(callback: (MutableList<PdfFile>) -> Unit) {
        context?.let { ctx ->
            background {
                // A file whose PdfFile cannot be built is logged and skipped, so one bad file does
                // not stop the rest from loading.
                val pdfFiles = getFiles(ctx).mapNotNull { file ->
                    try {
                        PdfFile(ctx, file)
                    } catch (exception: Exception) {
                        Log.e(TAG, "PdfFile error for file ${file.path} -> ${exception.message}")
                        null
                    }
                }
                // The list is built on the worker thread, but the callback touches views, so it is
                // run on the main thread.
                foreground { callback(pdfFiles.toMutableList()) }
            }
        }
    }

    private fun getFiles(context: Context): MutableList<File> {
        val pdfFiles = mutableListOf<File>()
        ContextWrapper(context).filesDir.listFiles()?.let {
            // Keeps plain files with the lowercase pdf extension only, newest modification first.
            // A missing or unreadable directory yields an empty list.
            it.filter { it.isFile && it.extension == "pdf" }
                .sortedByDescending { it.lastModified() }
                .forEach { pdfFiles.add(it) }
        }
        return pdfFiles
    }

    override fun filter(constraint: String) {
        adapter?.filter?.filter(constraint)
        sendEvent("rapporten_filter", constraint)
    }

    override fun onItemClicked(position: Int) {
        adapter?.getItem(position)?.let {
            context?.let { context ->
                val intent = Intent(context, PdfActivity::class.java)
                intent.putFile(it.file)
                context.startActivity(intent)
            }
            sendEvent("rapporten_click", it.kentekenplaat)
        }
    }
}
