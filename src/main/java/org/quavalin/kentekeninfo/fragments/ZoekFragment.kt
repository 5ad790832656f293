/*
 * Shows the search screen's header and a line of HTML with a link under it. It sets up the two
 * text views once the layout has been inflated.
 */
package org.quavalin.kentekeninfo.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.Accessibility
import org.quavalin.kentekeninfo.extensions.handleUrlClicks
import org.quavalin.kentekeninfo.fragments.base.BaseFragment

class ZoekFragment : BaseFragment() {

    private val text = "Bekijk ook: <a href=\"https://carcheck.example\">carcheck.example</a>"

    override fun getLayoutId() = R.layout.fragment_zoek

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.headerView).apply {
            // Marks the header as a heading for accessibility services, so screen readers can move
            // between headings.
            Accessibility.setAccessibilityHeading(this, true)
            text = getString(R.string.zoek_kenteken)
        }
        view.findViewById<TextView>(R.id.websiteView).apply {
            // Qualified because inside apply, plain text would mean the TextView's own text.
            this.text = HtmlCompat.fromHtml(this@ZoekFragment.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Taps on the link are passed to openUrl with the link's target.
            handleUrlClicks { openUrl(it) }
        }
    }
}
