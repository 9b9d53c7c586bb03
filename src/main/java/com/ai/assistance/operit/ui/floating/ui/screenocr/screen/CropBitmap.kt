/*
 * Cuts the region given by the bounds out of the source bitmap, without scaling it.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import android.graphics.Bitmap

suspend fun cropBitmap(srcBitmap: Bitmap, bounds: CropBounds): Bitmap {
    return Bitmap.createBitmap(srcBitmap, bounds.left, bounds.top, bounds.width, bounds.height)
}
