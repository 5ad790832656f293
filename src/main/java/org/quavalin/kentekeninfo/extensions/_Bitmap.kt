package org.quavalin.kentekeninfo.extensions

import android.graphics.Bitmap

/**
 * Scales to the given height and keeps the aspect ratio.
 */
fun Bitmap.resize(height: Int): Bitmap =
	Bitmap.createScaledBitmap(this, maxOf(1, width * height / this.height), height, true)
