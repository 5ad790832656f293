/*
 * View helpers for toggling visibility between VISIBLE and GONE and hiding the soft keyboard.
 */
package org.quavalin.kentekeninfo.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.setVisible(visible: Boolean) {
	visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.hideKeyboard() {
	(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

var View.isVisible: Boolean
	get() = visibility == View.VISIBLE
	/**
	 * Without this name the setter would clash on the JVM with the setVisible(Boolean) extension
	 * above.
	 */
	@JvmName("setIsVisible") set(visible) = setVisible(visible)
