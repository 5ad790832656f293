/*
 * Swaps each URLSpan in the text for a ClickableSpan over the same range, which hands the URL to
 * onClicked instead of opening it. It then sets the rebuilt text back on the view and enables
 * LinkMovementMethod.
 */
package org.quavalin.kentekeninfo.extensions

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    val strBuilder = SpannableStringBuilder.valueOf(text)
    val urls = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)
    urls.forEach { span ->
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                // With a null onClicked, tapping the link does nothing.
                onClicked?.invoke(span.url)
            }
        }.also { strBuilder.setSpan(it, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }
        // Removing the URLSpan stops it from opening the link as well.
        strBuilder.removeSpan(span)
    }
    text = strBuilder
    // Without LinkMovementMethod, the spans receive no taps.
    movementMethod = LinkMovementMethod.getInstance()
}
