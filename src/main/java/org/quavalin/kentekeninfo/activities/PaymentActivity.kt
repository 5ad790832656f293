/*
 * Shows the payment screen by inflating its layout on top of ParentActivity.
 */
package org.quavalin.kentekeninfo.activities

import android.os.Bundle
import org.quavalin.kentekeninfo.R

private const val TAG = "PaymentActivity"

class PaymentActivity : ParentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_payment)
  }
}
