/*
 * Shows Product rows with a checkbox, name, description and price. The checkbox mirrors
 * item.selected but never changes it, so selection has to be changed on the Product itself and the
 * row bound again.
 */
package org.quavalin.kentekeninfo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.currency
import org.quavalin.kentekeninfo.extensions.setAccessibilityCheckbox
import org.quavalin.kentekeninfo.extensions.setAccessibilityChecked
import org.quavalin.kentekeninfo.extensions.setAccessibilityLabel
import org.quavalin.kentekeninfo.model.Product

private const val TAG = "ProductAdapter"

class ProductAdapter(context: Context) : ArrayAdapter<Product>(context, -1, ArrayList()) {
  private val inflater = LayoutInflater.from(context)

  init {
    setNotifyOnChange(true)
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val v = convertView ?: inflater.inflate(R.layout.layout_product, parent, false)
    getItem(position)?.let { item ->
      v.findViewById<CheckBox>(R.id.checkbox).apply {
        isChecked = item.selected
        // The checkbox only shows the selection state and swallows its own touches
        setOnTouchListener { _, _ -> true }
      }
      v.findViewById<TextView>(R.id.name).text = item.name
      v.findViewById<TextView>(R.id.description).text = item.description
      // currency() formats the price, and the same formatted text is reused in the accessibility
      // label.
      v.findViewById<TextView>(R.id.price).text = item.price.currency()
      // Reads as name, formatted price and description, separated by commas, in that order.
      v.setAccessibilityLabel("%s, %s, %s".format(item.name, item.price.currency(), item.description))
      // Screen readers treat the row as a checkbox whose state follows item.selected, matching the
      // visible checkbox.
      v.setAccessibilityCheckbox(true)
      v.setAccessibilityChecked(item.selected)
    }
    return v
  }
}
