/*
 * Coroutine helpers: background runs a task on the IO dispatcher in GlobalScope, unbound to any
 * lifecycle; foreground suspends onto Main.
 */
package org.quavalin.kentekeninfo.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun background(task: suspend CoroutineScope.() -> Unit) {
	GlobalScope.launch(Dispatchers.IO) { task() }
}
suspend fun foreground(task: CoroutineScope.() -> Unit) {
	withContext(Dispatchers.Main) { task() }
}
