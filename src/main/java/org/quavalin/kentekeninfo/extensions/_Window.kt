/*
 * Blocks or restores touch input for a window, reachable from an Activity or Fragment.
 */
package org.quavalin.kentekeninfo.extensions

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment

fun Window.setUserInteraction(enabled: Boolean) {
	if (enabled) {
		clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
	} else {
		// Passing the flag as its own mask changes only FLAG_NOT_TOUCHABLE and leaves other window
		// flags untouched.
		setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
	}
}

fun Activity.setUserInteraction(enabled: Boolean) {
	window?.setUserInteraction(enabled)
}

fun Fragment.setUserInteraction(enabled: Boolean) {
	// Does nothing when the fragment is detached and activity is null.
	activity?.setUserInteraction(enabled)
}
