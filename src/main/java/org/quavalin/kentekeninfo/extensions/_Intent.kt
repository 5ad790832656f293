/*
 * Typed put/get helpers for Intent extras, plus generic activity launchers. Each value is stored
 * under a private key constant, so a put and its matching get work only as a pair. The getters
 * return null when the extra is absent; the serializable ones also return null when the extra has
 * another type. The launchers build an explicit Intent for T, apply the init block to it, and then
 * start the activity.
 */
package org.quavalin.kentekeninfo.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.File
import org.quavalin.kentekeninfo.model.PaymentMethod
import org.quavalin.kentekeninfo.model.Rapport

private const val INTENT_FILE = "file"

private const val INTENT_URL = "url"

private const val INTENT_TAB_INDEX = "tabIndex"

private const val INTENT_KENTEKEN = "kenteken"
private const val INTENT_RAPPORT = "rapport"
private const val INTENT_SELECTIONS = "selections"

private const val INTENT_PAYMENT_METHOD = "paymentMethod"
private const val INTENT_PAYMENT_ID = "paymentId"


/**
 * The default requestCode of -1 means no result comes back to onActivityResult.
 */
inline fun <reified T : Activity> Activity.launchActivity(
        requestCode: Int = -1,
        options: Bundle? = null,
        init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivityForResult(intent, requestCode, options)
}

inline fun <reified T : Activity> Context.launchActivity(
        options: Bundle? = null,
        init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivity(intent, options)
}

inline fun <reified T : Activity> newIntent(context: Context): Intent =
        Intent(context, T::class.java)


fun Intent.putFile(file: File) { putExtra(INTENT_FILE, file) }
fun Intent.getFile(): File? = getSerializableExtra(INTENT_FILE) as? File

fun Intent.putUrl(url: String) { putExtra(INTENT_URL, url) }
fun Intent.getUrl() = getStringExtra(INTENT_URL)

fun Intent.putTabIndex(tabIndex: Int) { putExtra(INTENT_TAB_INDEX, tabIndex) }
/**
 * A missing tab index reads as 0.
 */
fun Intent.getTabIndex() = getIntExtra(INTENT_TAB_INDEX, 0)

fun Intent.putKenteken(kenteken: String) { putExtra(INTENT_KENTEKEN, kenteken) }
fun Intent.getKenteken() = getStringExtra(INTENT_KENTEKEN)

fun Intent.putRapport(rapport: Rapport) { putExtra(INTENT_RAPPORT, rapport) }
fun Intent.getRapport(): Rapport? = getSerializableExtra(INTENT_RAPPORT) as? Rapport

/**
 * The selections are stored as a string array list rather than as a Serializable.
 */
fun Intent.putSelections(selections: ArrayList<String>) { putStringArrayListExtra(INTENT_SELECTIONS, selections) }
fun Intent.getSelections(): ArrayList<String>? = getStringArrayListExtra(INTENT_SELECTIONS)

fun Intent.putPaymentMethod(paymentMethod: PaymentMethod) { putExtra(INTENT_PAYMENT_METHOD, paymentMethod) }
fun Intent.getPaymentMethod(): PaymentMethod? = getSerializableExtra(INTENT_PAYMENT_METHOD) as? PaymentMethod
fun Intent.putPaymentId(id: String) { putExtra(INTENT_PAYMENT_ID, id) }
fun Intent.getPaymentId() = getStringExtra(INTENT_PAYMENT_ID)
