/*
 * Renders the current export JSON as a color QR bitmap.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.util.ColorQrCodeUtil

internal suspend fun buildExportQrBitmap(exportTavernJson: MutableState<String>, exportColorCount: MutableState<Int>): Bitmap {
    // Both states are read once at call time, with a fixed module size and margin.
    return ColorQrCodeUtil.generate(
        content = exportTavernJson.value,
        colorCount = exportColorCount.value,
        moduleSize = 10,
        margin = 4
    )
}
