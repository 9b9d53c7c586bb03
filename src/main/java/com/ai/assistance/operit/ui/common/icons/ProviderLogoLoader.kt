package com.ai.assistance.operit.ui.common.icons

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberProviderLogoPainter(
    providerTypeId: String?,
    size: Dp = 24.dp
): Painter? {
    val context = LocalContext.current
    // Rounded to whole pixels so the bitmap is requested at display resolution.
    val sizePx = with(LocalDensity.current) { size.roundToPx() }

    // Restarts whenever the id or pixel size changes, and returns null until loading finishes.
    val logoBitmap by produceState<ImageBitmap?>(
        initialValue = null,
        providerTypeId,
        sizePx
    ) {
        value = if (providerTypeId.isNullOrBlank()) {
            null
        } else {
            // Loading runs on the IO dispatcher so decoding stays off the main thread.
            withContext(Dispatchers.IO) {
                ProviderLogoLoader.loadLogoBitmap(context, providerTypeId, sizePx)?.asImageBitmap()
            }
        }
    }

    return logoBitmap?.let { bitmap ->
        BitmapPainter(bitmap)
    }
}

@Composable
fun rememberLogoPainter(
    logoKey: Any?,
    bytes: ByteArray?,
    mimeType: String?,
    fileName: String?,
    size: Dp = 24.dp
): Painter? {
    val sizePx = with(LocalDensity.current) { size.roundToPx() }

    // Keyed on the content hash of the bytes, not the array itself, so a new array with the same
    // contents does not restart loading, while changed contents do.
    val logoBitmap by produceState<ImageBitmap?>(
        initialValue = null,
        logoKey,
        bytes?.contentHashCode(),
        mimeType,
        fileName,
        sizePx
    ) {
        value = if (bytes == null) {
            null
        } else {
            withContext(Dispatchers.IO) {
                LogoBitmapLoader.load(bytes, mimeType, fileName, sizePx)?.asImageBitmap()
            }
        }
    }

    return logoBitmap?.let { bitmap ->
        BitmapPainter(bitmap)
    }
}

@Composable
fun providerLogoColorFilter(): ColorFilter? {
    val surfaceColor = MaterialTheme.colorScheme.surface
    val contentColor = MaterialTheme.colorScheme.onSurface
    // On dark surfaces, tint logos with the content color
    return if (surfaceColor.luminance() < 0.5f) {
        ColorFilter.tint(contentColor)
    } else {
        null
    }
}
