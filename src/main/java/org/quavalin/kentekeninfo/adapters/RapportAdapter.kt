/*
 * Lists PDF reports by licence plate with a thumbnail, and filters them by a search text.
 * performFiltering picks matches from the full set in objects. publishResults then clears the
 * shown items and adds the matches back one at a time. A non-empty query also announces the result
 * count.
 */
package org.quavalin.kentekeninfo.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.announce
import org.quavalin.kentekeninfo.extensions.isVisible
import org.quavalin.kentekeninfo.extensions.setAccessibilityButton
import org.quavalin.kentekeninfo.extensions.setAccessibilityLabel
import org.quavalin.kentekeninfo.model.PdfFile
import org.quavalin.kentekeninfo.tools.Comparer
import org.quavalin.kentekeninfo.tools.Formatter
import java.util.Locale

class RapportAdapter(context: Context) : FilterableAdapter<PdfFile>(context) {
  private val filter = RapportFilter()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val v = convertView ?: inflater.inflate(R.layout.layout_rapport, parent, false)
    getItem(position)?.let { item ->
      v.findViewById<ProgressBar>(R.id.progressBar).isVisible = false
      v.findViewById<TextView>(R.id.title).text = item.kentekenplaat
      v.findViewById<ImageView>(R.id.preview).setImageBitmap(item.thumbnail)
      v.setAccessibilityLabel(item.kentekenplaat)
      v.setAccessibilityButton(true)
    }
    return v
  }

  override fun getFilter(): Filter = filter

  inner class RapportFilter : Filter() {
    override fun performFiltering(text: CharSequence?): FilterResults {
      val results = FilterResults()
      objects?.let { objects ->
        when {
          // Null or empty text returns the whole set. If objects is null, the results keep count 0
          // and null values, and publishResults changes nothing.
          text == null || text.isEmpty() -> {
            results.count = objects.size
            results.values = objects
          }
          else                           -> {
            // Matches against title, while rows display kentekenplaat.
            val filtered = objects.filter { Comparer.contains(it.title, text.toString()) }
            results.count = filtered.size
            results.values = filtered
          }
        }
      }
      return results
    }

    override fun publishResults(text: CharSequence?, results: FilterResults?) {
      when (val values = results?.values) {
        is List<*> -> {
          // clear and each add notify the list, because setNotifyOnChange is true.
          this@RapportAdapter.clear()
          // Uses add, not addAll, so objects keeps the full list through filtering. Values that
          // are not PdfFile are skipped.
          for (pdf in values.mapNotNull { it as? PdfFile }) {
            add(pdf)
          }
          when {
            // Only a search with text is announced, as the formatted match count followed by
            // "zoekresultaten". The count is passed as a string, so the locale does not affect it.
            text != null && text.isNotEmpty() -> context.announce("%s zoekresultaten".format(Locale.GERMANY, Formatter.formatNumber(values.size)))
            else                              -> Unit
          }
        }
      }
    }
  }
}
