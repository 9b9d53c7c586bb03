/*
 * Reads and writes Tavern character card data carried in PNG files, saves exported files and
 * pictures to shared storage, and imports cards into CharacterCardManager. The PNG helpers split a
 * file into chunks and drop any earlier "chara" tEXt chunk. They write a new one holding the
 * base64 JSON just before IEND and recompute every chunk CRC on the way out. Import reads the
 * URI's bytes, takes the JSON from that chunk or else treats the whole file as JSON text, and
 * reports through the caller's Compose states. The colour QR import does the same with JSON
 * decoded from a picture.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.util.AppLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.zip.CRC32
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "TavernCardPng"
/**
 * Every PNG starts with these eight bytes; reading checks them and writing emits them.
 */
private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
/**
 * The keyword of the tEXt chunk, followed by a NUL byte before the payload.
 */
private const val TAVERN_KEYWORD = "chara"

/** Splits a PNG into its chunks as (type, data); null when the bytes are no PNG. */
private fun readPngChunks(png: ByteArray): List<Pair<String, ByteArray>>? {
    // Fewer than eight bytes, or a different start, means the input is not a PNG.
    if (png.size < 8 || !png.copyOfRange(0, 8).contentEquals(PNG_SIGNATURE)) return null
    val chunks = mutableListOf<Pair<String, ByteArray>>()
    var pos = 8
    // Each chunk needs at least 12 bytes around its data: 4 for the length, 4 for the type and 4
    // for the CRC. Trailing bytes too short for a chunk are ignored.
    while (pos + 12 <= png.size) {
        // The length is big-endian; a value with the top bit set turns negative as an Int and is
        // rejected below.
        val length = ((png[pos].toInt() and 0xFF) shl 24) or ((png[pos + 1].toInt() and 0xFF) shl 16) or
            ((png[pos + 2].toInt() and 0xFF) shl 8) or (png[pos + 3].toInt() and 0xFF)
        // A chunk that runs past the end makes the whole file invalid, rather than returning the
        // chunks read so far.
        if (length < 0 || pos + 12 + length > png.size) return null
        val type = String(png, pos + 4, 4, Charsets.ISO_8859_1)
        // CRCs are not checked here; only the type and the data are kept.
        chunks += type to png.copyOfRange(pos + 8, pos + 8 + length)
        // For example, an IEND chunk with length 0 moves pos forward by 12.
        pos += 12 + length
        // Anything after IEND is dropped.
        if (type == "IEND") break
    }
    return chunks
}

private fun writeChunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
    val typeBytes = type.toByteArray(Charsets.ISO_8859_1)
    val length = data.size
    // The length is written big-endian, and toByte keeps the low eight bits of each shift.
    out.write(byteArrayOf((length ushr 24).toByte(), (length ushr 16).toByte(), (length ushr 8).toByte(), length.toByte()))
    out.write(typeBytes)
    out.write(data)
    // The PNG CRC covers the type and the data, but not the length.
    val crc = CRC32().apply { update(typeBytes); update(data) }.value
    out.write(byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte()))
}

/**
 * Puts the Tavern card JSON (base64, keyword "chara") into the PNG as a tEXt chunk before IEND,
 * replacing an earlier one.
 */
internal fun insertTavernTextChunk(png: ByteArray, tavernJson: String): ByteArray {
    val chunks = readPngChunks(png) ?: throw IllegalArgumentException("not a PNG image")
    // Keyword, NUL separator, then base64 of the UTF-8 JSON. Base64 is plain ASCII, so it fits in
    // a Latin-1 tEXt chunk.
    val text = (TAVERN_KEYWORD + "\u0000").toByteArray(Charsets.ISO_8859_1) +
        Base64.getEncoder().encode(tavernJson.toByteArray(Charsets.UTF_8))
    val out = ByteArrayOutputStream()
    out.write(PNG_SIGNATURE)
    for ((type, data) in chunks) {
        // Every earlier chara chunk is dropped, so the file holds at most one after writing.
        if (type == "tEXt" && isTavernText(data)) continue
        // For example, IHDR, tEXt(chara), IDAT, IEND becomes IHDR, IDAT, the new tEXt(chara),
        // IEND.
        if (type == "IEND") writeChunk(out, "tEXt", text)
        writeChunk(out, type, data)
    }
    return out.toByteArray()
}

private fun isTavernText(data: ByteArray): Boolean {
    val keyword = (TAVERN_KEYWORD + "\u0000").toByteArray(Charsets.ISO_8859_1)
    // The NUL must follow the keyword directly, so a keyword such as "character" does not match.
    return data.size >= keyword.size && data.copyOfRange(0, keyword.size).contentEquals(keyword)
}

/** The Tavern card JSON a PNG carries, or null. */
internal fun readTavernTextChunk(png: ByteArray): String? {
    // Only the first chara chunk counts.
    val data = readPngChunks(png)?.firstOrNull { (type, data) -> type == "tEXt" && isTavernText(data) }?.second ?: return null
    return runCatching {
        // Skips the six bytes of keyword and NUL. Invalid base64 gives null, the same result as
        // having no chunk.
        String(Base64.getDecoder().decode(data.copyOfRange(TAVERN_KEYWORD.length + 1, data.size)), Charsets.UTF_8)
    }.getOrNull()
}

/** Saves bytes as Downloads/Operit/exports/[fileName]; true when written. */
internal suspend fun saveBytesToDownloads(context: Context, bytes: ByteArray, fileName: String, mimeType: String): Boolean =
    withContext(Dispatchers.IO) {
        try {
            // From Android 10 the file goes through MediaStore Downloads with a relative path;
            // older versions write to the file path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/Operit/exports")
                }
                // Without a media store (or when it refuses), the file goes straight to the folder below.
                val written = runCatching {
                    val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    // False when insert gives no URI or no stream can be opened, and an exception
                    // here also becomes false.
                    uri != null && context.contentResolver.openOutputStream(uri)?.use { it.write(bytes); true } == true
                }.getOrDefault(false)
                if (written) return@withContext true
            }
            // A failure in this direct write is caught below and reported as false.
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Operit/exports")
            dir.mkdirs()
            File(dir, fileName).writeBytes(bytes)
            true
        } catch (e: Exception) {
            AppLogger.e(TAG, "Saving $fileName failed", e)
            false
        }
    }

/** Saves a bitmap as a PNG in Pictures/Operit; true when written. */
internal suspend fun saveBitmapToGallery(context: Context, bitmap: Bitmap, fileName: String): Boolean =
    withContext(Dispatchers.IO) {
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            val bytes = ByteArrayOutputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it); it.toByteArray() }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Operit")
                }
                // Same MediaStore-then-file order as saveBytesToDownloads, but with the Images
                // collection.
                val written = runCatching {
                    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    uri != null && context.contentResolver.openOutputStream(uri)?.use { it.write(bytes); true } == true
                }.getOrDefault(false)
                if (written) return@withContext true
            }
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Operit")
            dir.mkdirs()
            File(dir, fileName).writeBytes(bytes)
            true
        } catch (e: Exception) {
            AppLogger.e(TAG, "Saving $fileName failed", e)
            false
        }
    }

/** The largest centred square of [source], scaled to [size] x [size]. */
internal fun centerCropSquare(source: Bitmap, size: Int): Bitmap {
    val side = minOf(source.width, source.height)
    // For example, a 400x300 source gives side 300, cut from x 50 and y 0; a size of 128 then
    // scales it to 128x128 with filtering.
    val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
    return Bitmap.createScaledBitmap(square, size, size, true)
}

/**
 * Imports a Tavern card from a PNG (its "chara" text) or a plain JSON file; reports through the
 * success / error states and bumps [refreshTrigger].
 */
internal suspend fun importTavernCardFromUri(
    characterCardManager: CharacterCardManager,
    context: Context,
    showImportSuccessMessage: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
    importErrorMessage: MutableState<String>,
    showImportErrorMessage: MutableState<Boolean>,
    uri: Uri
) {
    try {
        // Read on the IO dispatcher; a provider that gives no stream becomes a file read error.
        val bytes = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
            ?: throw IllegalArgumentException(context.getString(R.string.file_read_error_message))
        // Without a readable chara chunk, PNG files included, the raw bytes are decoded as UTF-8
        // and passed on as JSON.
        val json = readTavernTextChunk(bytes) ?: String(bytes, Charsets.UTF_8)
        // getOrThrow turns a failed Result into an exception for the catch below.
        characterCardManager.createCharacterCardFromTavernJson(json).getOrThrow()
        showImportSuccessMessage.value = true
        // Bumped only after the card was created.
        refreshTrigger.value++
        hideImportSuccessMessageAfterDelay(showImportSuccessMessage)
    } catch (e: Exception) {
        // An exception without a message shows the generic import failure text.
        importErrorMessage.value = e.message ?: context.getString(R.string.import_failed_generic)
        showImportErrorMessage.value = true
        hideImportErrorMessageAfterDelay(showImportErrorMessage)
    }
}

/** Imports a card from a colour QR picture that carries its Tavern JSON. */
internal suspend fun handleColorQrImportFromUri(
    characterCardManager: CharacterCardManager,
    context: Context,
    showImportSuccessMessage: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
    importErrorMessage: MutableState<String>,
    showImportErrorMessage: MutableState<Boolean>,
    uri: Uri
) {
    try {
        // Bitmap decoding and QR reading run on the Default dispatcher, and exceptions thrown
        // inside reach the catch below.
        val json = withContext(Dispatchers.Default) {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException(context.getString(R.string.file_read_error_message))
            com.ai.assistance.operit.util.ColorQrCodeUtil.decode(bitmap)
        } ?: throw IllegalArgumentException(context.getString(R.string.color_qr_not_found))
        characterCardManager.createCharacterCardFromTavernJson(json).getOrThrow()
        showImportSuccessMessage.value = true
        refreshTrigger.value++
        hideImportSuccessMessageAfterDelay(showImportSuccessMessage)
    } catch (e: Exception) {
        importErrorMessage.value = e.message ?: context.getString(R.string.import_failed_generic)
        showImportErrorMessage.value = true
        hideImportErrorMessageAfterDelay(showImportErrorMessage)
    }
}
