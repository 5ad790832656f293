/*
 * Extension helpers on Context for screen size, delayed work, connectivity checks, toasts,
 * dialogs, error reporting, opening links and the bold-text preference. Every dialog goes through
 * the String-based showDialog. The showError overloads sit on top of it: a FuelError becomes a
 * string resource, which showError(Int) passes to showDialog under the error title. Because
 * showError(FuelError) calls hasInternet, the network state is read at the moment the error is
 * shown.
 */
package org.quavalin.kentekeninfo.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.github.kittinunf.fuel.core.FuelError
import java.util.Timer
import java.util.TimerTask
import org.quavalin.kentekeninfo.R

val Context.widthPx: Int get() = resources.displayMetrics.widthPixels

val Context.heightPx: Int get() = resources.displayMetrics.heightPixels

/**
 * Pixels divided by density give dp; for example, 1080 px at density 3.0 is 360 dp.
 */
val Context.widthDp: Float get() = widthPx / resources.displayMetrics.density

val Context.heightDp: Float get() = heightPx / resources.displayMetrics.density


/**
 * Each call creates its own Timer, so the action runs on that timer's background thread, not the
 * main thread.
 */
fun Context.delay(milliseconds: Long, action: () -> Unit) =
        Timer().schedule(object : TimerTask() {
            override fun run() {
                action()
            }
        }, milliseconds)

fun Context.hasInternet(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, the null falls through to false.
    return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
}

fun Context.showToast(messageId: Int, gravity: Int = Gravity.CENTER) =
        showToast(getString(messageId), gravity)

fun Context.showToast(message: String, gravity: Int = Gravity.CENTER) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).also { toast ->
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}

fun Context.showDialog(title: String, message: String?, callback: (() -> Unit)? = null) {
    AlertDialog.Builder(this).apply {
        setTitle(title)
        setMessage(message)
        setPositiveButton(R.string.action_ok) { _, _ -> callback?.invoke() }
    }.create().show()
}

/**
 * A null messageId gives a dialog with no message body.
 */
fun Context.showDialog(titleId: Int, messageId: Int?, callback: (() -> Unit)? = null) =
        showDialog(getString(titleId), messageId?.let { getString(it) }, callback)

fun Context.showError(messageId: Int, callback: (() -> Unit)? = null) =
        showDialog(R.string.error, messageId, callback)

/**
 * A null message falls back to the generic error_something text.
 */
fun Context.showError(message: String?, callback: (() -> Unit)? = null) =
        if (message != null)
            showDialog(getString(R.string.error), message, callback)
        else
            showDialog(R.string.error, R.string.error_something, callback)

/**
 * The branches are checked in order. A null error gives the generic text, then the codes 404, 500
 * and 503 each get their own text, then a lack of connectivity, then an interruption; anything
 * else shows the error's localized message.
 */
fun Context.showError(error: FuelError?, callback: (() -> Unit)? = null) {
    when {
        error == null -> showError(R.string.error_something, callback)
        error.response.statusCode == 404 -> showError(R.string.error_404, callback)
        error.response.statusCode == 500 -> showError(R.string.error_500, callback)
        error.response.statusCode == 503 -> showError(R.string.error_503, callback)
        !hasInternet() -> showError(R.string.error_network, callback)
        error.causedByInterruption -> showError(R.string.error_interrupted, callback)
        else -> showError(error.localizedMessage, callback)
    }
}

/**
 * Returns true once an activity has started; on any exception it shows the redirect error dialog
 * and returns false.
 */
fun Context.openBrowser(url: String): Boolean {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
        // NEW_TASK allows the launch from a non-Activity context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
        return true
    } catch (_: Exception) {
        showDialog(R.string.error, R.string.error_redirect)
        return false
    }
}

fun Context.prefersBoldFont(): Boolean {
    // fontWeightAdjustment exists only from API 31, so earlier versions report no preference.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
    // An adjustment of 300 or more (bold 700 less regular 400) means the user asked for bold text;
    // FONT_WEIGHT_ADJUSTMENT_UNDEFINED means nothing was asked
    return try { resources.configuration.fontWeightAdjustment in 300 until Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED } catch (_: Exception) { false }
}
