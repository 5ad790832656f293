/*
 * Runs the callback on the keyboard's Done action or on a hardware Enter key.
 */
package org.quavalin.kentekeninfo.extensions

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

fun EditText.setOnEnterListener(callback: () -> Unit) {
    setOnEditorActionListener { _, actionId, event ->
        when {
            actionId == EditorInfo.IME_ACTION_DONE -> { callback(); true }
            // Only key-down counts, so one Enter press fires once and not twice.
            event?.keyCode == KeyEvent.KEYCODE_ENTER -> if (event.action == KeyEvent.ACTION_DOWN) { callback(); true } else false
            else -> false
        }
    }
}
