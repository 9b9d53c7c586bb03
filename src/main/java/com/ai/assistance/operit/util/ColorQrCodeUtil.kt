/*
 * Packs text into one picture made of up to three QR codes, one per RGB channel, and reads it
 * back. generate splits the text into numbered parts "i/n:", encodes every part at one shared QR
 * version, and makes a module dark in a channel by setting that channel to 0. decode turns each
 * channel into its own grey picture, reads a QR code from each, and joins the parts by their
 * index.
 */
package com.ai.assistance.operit.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Colour QR pictures: the text is split into one QR code per colour channel (red, green, blue), so
 * 2 colours hold one code, 4 colours two and 8 colours three; each part starts with "i/n:".
 */
object ColorQrCodeUtil {
    /**
     * Any count below 4, including zero or negatives, gives a single layer.
     */
    private fun layersFor(colorCount: Int): Int = when {
        colorCount >= 8 -> 3
        colorCount >= 4 -> 2
        else -> 1
    }

    /**
     * With a requested size of 0 and no margin, the matrix has one cell per module, so its width
     * is the module count.
     */
    private fun encode(text: String, version: Int?): BitMatrix {
        val hints = mutableMapOf<EncodeHintType, Any>(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.L,
            EncodeHintType.MARGIN to 0
        )
        if (version != null) hints[EncodeHintType.QR_VERSION] = version
        return QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
    }

    fun generate(content: String, colorCount: Int, moduleSize: Int, margin: Int): Bitmap {
        val layers = layersFor(colorCount)
        // Ceiling division: 10 characters over 3 layers gives 4, so the parts are 0–4, 4–8 and
        // 8–10; the minOf guards leave later parts empty when the text is short.
        val partLength = (content.length + layers - 1) / layers
        val parts = (0 until layers).map { i ->
            "${i + 1}/$layers:" + content.substring(minOf(i * partLength, content.length), minOf((i + 1) * partLength, content.length))
        }
        // Every layer is drawn with the same version so the modules line up.
        val size = parts.maxOf { encode(it, null).width }
        // A QR side is 17 + 4 × version, so a widest code of 25 modules forces version 2 on every
        // layer.
        val matrices = parts.map { encode(it, (size - 17) / 4) }
        // For example, 25 modules, a margin of 2 and a module size of 4 give (25 + 4) × 4 = 116
        // pixels.
        val side = (size + 2 * margin) * moduleSize
        val pixels = IntArray(side * side)
        for (y in 0 until side) {
            for (x in 0 until side) {
                val mx = x / moduleSize - margin
                val my = y / moduleSize - margin
                val inside = mx in 0 until size && my in 0 until size
                // With one layer, all three channels draw the same code, so it comes out black on
                // white; with two layers, blue has no layer and stays 255.
                val channels = IntArray(3) { c ->
                    val layer = if (layers == 1) 0 else c
                    if (layer < layers && inside && matrices[layer][mx, my]) 0 else 255
                }
                pixels[y * side + x] = (0xFF shl 24) or (channels[0] shl 16) or (channels[1] shl 8) or channels[2]
            }
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888)
    }

    /** The text of a colour QR picture, or null when it can't be read completely. */
    fun decode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val found = mutableMapOf<Int, String>()
        var total = 0
        for (shift in intArrayOf(16, 8, 0)) {
            // Copies the chosen channel into R, G and B, so the reader sees that channel as
            // brightness.
            val gray = IntArray(pixels.size) { i ->
                val v = (pixels[i] shr shift) and 0xFF
                (0xFF shl 24) or (v shl 16) or (v shl 8) or v
            }
            val text = runCatching {
                QRCodeReader().decode(
                    BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, gray))),
                    mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")
                ).text
            }.getOrNull() ?: continue
            val header = Regex("^(\\d+)/(\\d+):").find(text) ?: continue
            // The count comes from the last header read; with one layer, every channel yields the
            // same "1/1:" part and overwrites the same key.
            total = header.groupValues[2].toInt()
            found[header.groupValues[1].toInt()] = text.substring(header.value.length)
        }
        // Null when no channel decoded or when any index from 1 to total is missing.
        if (total == 0 || (1..total).any { it !in found }) return null
        return (1..total).joinToString("") { found.getValue(it) }
    }
}
