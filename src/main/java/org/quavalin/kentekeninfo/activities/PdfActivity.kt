/*
 * Shows the PDF screen by inflating its layout on top of ParentActivity.
 */
package org.quavalin.kentekeninfo.activities

import android.os.Bundle
import org.quavalin.kentekeninfo.R

private const val TAG = "PdfActivity"

class PdfActivity : ParentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pdf)
  }
}
