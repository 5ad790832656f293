/*
 * Sets what screen readers report for views: labels, headings, the name of the click action, and a
 * button or checkbox role. The role settings go through one AccessibilityDelegateCompat per view.
 * It is made on first use, kept in a weak map and installed as the view's delegate. Later calls,
 * such as setAccessibilityCheckbox and then setAccessibilityChecked, change that same object,
 * which fills in the node info when it is asked for. The top-level extension functions forward to
 * the object's static methods.
 */
package org.quavalin.kentekeninfo.extensions

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import java.util.WeakHashMap

/**
 * What screen readers are told about views, callable from Java as Accessibility.x(view, ...) and
 * from Kotlin as view extensions.
 */
object Accessibility {
    /**
     * Weak keys keep this map from holding views alive; a Role does not refer to its view, so the
     * entry goes once the view is collected.
     */
    private val roles = WeakHashMap<View, Role>()

    /** The role a view reports: its class name and, for a checkbox, its checked state. */
    private class Role : AccessibilityDelegateCompat() {
        var className: String? = null
        var checkable = false
        var checked = false

        // Runs after the default fill-in, so a set className overrides the view's own class, while
        // a null className leaves it as it was.
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            className?.let { info.className = it }
            info.isCheckable = checkable
            // checked is reported only while checkable is true, so a checked value stored on a
            // non-checkbox has no effect until it becomes one.
            if (checkable) info.isChecked = checked
        }
    }

    /**
     * Creates and installs the delegate only on the first call for a view; later calls return the
     * same Role, so settings made by different setters add up.
     */
    private fun role(view: View): Role =
        roles.getOrPut(view) { Role().also { ViewCompat.setAccessibilityDelegate(view, it) } }

    @JvmStatic
    fun setAccessibilityLabel(view: View, label: String?) {
        view.contentDescription = label
    }

    @JvmStatic
    fun setAccessibilityButton(view: View, button: Boolean) {
        // Passing false clears the class name even when setAccessibilityCheckbox set it.
        role(view).className = if (button) Button::class.java.name else null
    }

    @JvmStatic
    fun setAccessibilityHeading(view: View, heading: Boolean) {
        ViewCompat.setAccessibilityHeading(view, heading)
    }

    @JvmStatic
    fun setAccessibilityCheckbox(view: View, checkbox: Boolean) {
        role(view).apply {
            // Turning the checkbox off clears checkable, but the stored checked value is kept for
            // a later switch back.
            className = if (checkbox) CheckBox::class.java.name else null
            checkable = checkbox
        }
    }

    @JvmStatic
    fun setAccessibilityChecked(view: View, checked: Boolean) {
        role(view).checked = checked
    }

    /** Names what a click on the view does, e.g. "Zoeken op kenteken". */
    @JvmStatic
    fun accessibilityActionClick(view: View, label: String) {
        // Only the spoken label of the click action changes; the null command leaves the click
        // itself to the view.
        ViewCompat.replaceAccessibilityAction(view, AccessibilityActionCompat.ACTION_CLICK, label, null)
    }

    /** Speaks the text through the accessibility service, when one is on. */
    @JvmStatic
    fun announce(context: Context?, text: String) {
        // as? makes manager null for a null context or a service of another type, and the call
        // then returns without speaking.
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        if (manager == null || !manager.isEnabled) return
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.packageName = context.packageName
        event.text.add(text)
        manager.sendAccessibilityEvent(event)
    }
}

fun View.setAccessibilityLabel(label: String?) = Accessibility.setAccessibilityLabel(this, label)

fun View.setAccessibilityButton(button: Boolean) = Accessibility.setAccessibilityButton(this, button)

fun View.setAccessibilityCheckbox(checkbox: Boolean) = Accessibility.setAccessibilityCheckbox(this, checkbox)

fun View.setAccessibilityChecked(checked: Boolean) = Accessibility.setAccessibilityChecked(this, checked)

/**
 * Any Context works here, as announce only reads its system service and package name.
 */
fun Context.announce(text: String) = Accessibility.announce(this, text)
