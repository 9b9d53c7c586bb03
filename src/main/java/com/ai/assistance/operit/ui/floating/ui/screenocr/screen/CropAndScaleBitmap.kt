/*
 * Crops the source bitmap to the bounds, then shrinks it proportionally so neither side exceeds
 * 280 pixels.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import android.graphics.Bitmap

suspend fun cropAndScaleBitmap(src: Bitmap, bounds: CropBounds): Bitmap {
    val cropped = Bitmap.createBitmap(src, bounds.left, bounds.top, bounds.width, bounds.height)

    // Downscale so that neither side exceeds this many pixels; never upscale.
    val maxSide = 280f
    val w = cropped.width
    val h = cropped.height
    // For example, a 560x140 crop gives min(0.5, 2, 1) = 0.5, so the output is 280x70.
    val scale = minOf(maxSide / w, maxSide / h, 1f)

    return if (scale >= 1f) {
        cropped
    } else {
        val outW = (w * scale).toInt().coerceAtLeast(1)
        val outH = (h * scale).toInt().coerceAtLeast(1)
        Bitmap.createScaledBitmap(cropped, outW, outH, true)
    }
}
