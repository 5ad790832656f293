/*
 * Array adapter that keeps a second list, objects, beside the shown items, so subclasses can
 * filter from a full set while only the matches are shown. totalCount counts that full set, not
 * the shown rows.
 */
package org.quavalin.kentekeninfo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Filterable

open class FilterableAdapter<T>(context: Context) : ArrayAdapter<T>(context, -1, ArrayList()), Filterable {
  protected val inflater = LayoutInflater.from(context)
  val totalCount: Int
    get() = objects?.size ?: 0
  protected var objects: List<T>? = null

  val isTotalEmpty: Boolean
    get() = totalCount == 0

  init {
    setNotifyOnChange(true)
  }

  override fun addAll(collection: Collection<T>) {
    super.addAll(collection)
    // Replaces objects with a copy of this batch rather than appending, so the full set is the
    // most recent collection added.
    objects = collection.toMutableList()
  }

  override fun remove(`object`: T?) {
    super.remove(`object`)
    // The cast holds because addAll stores a mutable list. Before any addAll, objects is null and
    // only the shown items change.
    objects?.let { (it as MutableCollection<T?>).remove(`object`) }
  }
}
