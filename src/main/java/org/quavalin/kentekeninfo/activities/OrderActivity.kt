/*
 * Hosts the order fragment and decides, on finish, whether to return to the main screen. If the
 * fragment reports payment, or the activity was opened with a data URI, finishing starts
 * MainActivity on tab 3 and calls finishAffinity. Otherwise it simply closes.
 */
package org.quavalin.kentekeninfo.activities

import android.content.Intent
import android.os.Bundle
import org.quavalin.kentekeninfo.MainActivity
import org.quavalin.kentekeninfo.R
import org.quavalin.kentekeninfo.extensions.putTabIndex
import org.quavalin.kentekeninfo.fragments.OrderFragment

private const val TAG = "OrderActivity"

class OrderActivity : ParentActivity() {
  private lateinit var orderFragment: OrderFragment
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_order)
    // The layout must declare a fragment with this id of type OrderFragment, or the cast throws.
    orderFragment = supportFragmentManager.findFragmentById(R.id.orderFragment) as OrderFragment
  }

  override fun finish() {
    when {
      orderFragment.hasPaid() -> launchMainActivity()
      else                    -> when {
        intent != null && intent.data != null -> launchMainActivity()
        else                                  -> Unit
      }
    }
    super.finish()
  }

  private fun launchMainActivity() {
    val intent = Intent(this, MainActivity::class.java)
    intent.putTabIndex(3)
    startActivityForResult(intent, -1, null)
    // Clears this activity and those below it in the task with the same affinity, so the main
    // screen opened above is what remains.
    finishAffinity()
  }
}
