/*
 * Binds Item objects to layout_item rows, setting the name, an image loaded by Glide, and
 * accessibility labels. Rows are reused through convertView, so every view that is set must be set
 * again on each call.
 */
package org.quavalin.kentekeninfo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.setAccessibilityButton
import org.quavalin.kentekeninfo.extensions.setAccessibilityLabel
import org.quavalin.kentekeninfo.model.Item

private const val TAG = "ItemAdapter"

class ItemAdapter<T : Item>(context: Context) : ArrayAdapter<T>(context, -1, ArrayList()) {
  private val inflater = LayoutInflater.from(context)

  init {
    setNotifyOnChange(true)
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // A row is inflated only when no recycled one is passed in.
    val v = convertView ?: inflater.inflate(R.layout.layout_item, parent, false)
    // If getItem returns null, the view is returned as it came, still showing whatever it held
    // before.
    getItem(position)?.let { item ->
      v.findViewById<TextView>(R.id.name).text = item.name
      val image = v.findViewById<ImageView>(R.id.image)
      val color = ResourcesCompat.getColor(context.resources, R.color.accent, null)
      // Accent-coloured spinner shown while Glide loads. start() makes it animate, and a new one
      // is made on each bind.
      val drawable = CircularProgressDrawable(context).apply {
        setTint(color)
        strokeWidth = 5f
        centerRadius = 30f
        start()
      }
      // Glide ties the load to the ImageView, so a reused row cancels the previous item's pending
      // load. RESOURCE caches the decoded, transformed image on disk rather than the source data.
      Glide.with(context)
        .load(item.image)
        .placeholder(drawable)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(image)
      v.setAccessibilityLabel(item.name)
      v.setAccessibilityButton(true)
    }
    return v
  }
}
