/*
 * Turns a provider id or raw image bytes into a Compose painter for a logo. Each composable
 * converts the Dp size to pixels and then decodes off the main thread inside produceState. A
 * change in any of its keys restarts the decode, and the painter stays null until a bitmap is
 * ready or when none can be made. ProviderLogoLoader finds an asset whose base name matches the id
 * and caches the result per id and size. Both paths hand the bytes to LogoBitmapLoader, which
 * subsamples by powers of two and then scales down to the requested size.
 */
package com.ai.assistance.operit.ui.common.icons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.util.concurrent.ConcurrentHashMap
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
    val sizePx = with(LocalDensity.current) { size.roundToPx() }

    val logoBitmap by produceState<ImageBitmap?>(
        initialValue = null,
        providerTypeId,
        sizePx
    ) {
        value = if (providerTypeId.isNullOrBlank()) {
            null
        } else {
            // Decoding runs on the IO dispatcher, and the result is assigned to value back in the
            // produceState coroutine.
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

    // The bytes are keyed by their content hash, so a new array with the same content does not
    // restart decoding, but changed content does.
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

/**
 * Logos of AI providers, read from the app's assets (`provider_logos/<provider id>.png` or
 * `.webp`, id in lower case) and kept decoded per id and size.
 */
object ProviderLogoLoader {
    private const val ASSET_DIR = "provider_logos"
    private val cache = ConcurrentHashMap<String, Bitmap>()

    fun loadLogoBitmap(context: Context, providerTypeId: String, sizePx: Int): Bitmap? {
        val id = providerTypeId.trim().lowercase()
        // The key joins the normalized id and the pixel size, for example "abc@48", so each size
        // is decoded and stored separately. Misses are not cached, so a missing logo lists the
        // asset directory again on every call.
        cache["$id@$sizePx"]?.let { return it }
        val names = context.assets.list(ASSET_DIR).orEmpty()
        // Matching ignores the extension and letter case; if several files share a base name, the
        // first one in list order wins.
        val fileName = names.firstOrNull { it.substringBeforeLast('.').lowercase() == id } ?: return null
        val bytes = context.assets.open("$ASSET_DIR/$fileName").use { it.readBytes() }
        return LogoBitmapLoader.load(bytes, null, fileName, sizePx)?.also { cache["$id@$sizePx"] = it }
    }
}

/** Decodes logo bytes (PNG, JPEG, WebP, GIF, BMP) to a bitmap of at most [sizePx] on its longer side. */
object LogoBitmapLoader {
    fun load(bytes: ByteArray, mimeType: String?, fileName: String?, sizePx: Int): Bitmap? {
        val isSvg = mimeType?.contains("svg", ignoreCase = true) == true || fileName?.endsWith(".svg", ignoreCase = true) == true
        // SVG input is rejected here, and so is empty input.
        if (isSvg || bytes.isEmpty()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Example: a 512x256 image at sizePx 48 goes through samples 2, 4 and 8, then stops
        // because 512/16 = 32 is below 48; decoding at 8 yields 64x32.
        while (sizePx > 0 && maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= sizePx) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        // A sizePx of zero or less keeps the decoded bitmap at whatever size subsampling gave.
        if (sizePx <= 0 || longer <= sizePx) return bitmap
        // Continuing the example, the scale is 48/64 = 0.75, so 64x32 becomes 48x24; each side is
        // kept at least 1 pixel.
        val scale = sizePx.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
}
