/*
 * Exports a character card as a PNG file in Downloads, with the card's Tavern JSON embedded in a
 * PNG text chunk. It builds the JSON first, resolves and decodes an avatar image on IO, and
 * re-encodes that image as PNG bytes. If no avatar image decodes, it uses loadAvatarBitmap(null,
 * context) instead. Progress goes through the passed MutableState flags, and failures are shown as
 * toasts.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.net.toUri
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal suspend fun exportCharacterCardPng(
    characterCardManager: CharacterCardManager,
    context: Context,
    isExportGenerating: MutableState<Boolean>,
    exportErrorMessage: MutableState<String>,
    exportCharacterCardId: MutableState<String>,
    userPreferencesManager: UserPreferencesManager,
    exportSavedPath: MutableState<String>,
    showExportSavedDialog: MutableState<Boolean>
) {
    try {
        // The flag is cleared in finally, so it resets after success, a failed save or any
        // exception.
        isExportGenerating.value = true
        exportErrorMessage.value = ""

        // getOrThrow turns a failed Result into an exception, which the catch below turns into a
        // toast.
        val tavernJson = characterCardManager.exportCharacterCardToTavernJson(exportCharacterCardId.value).getOrThrow()

        val avatarUri = withContext(Dispatchers.IO) {
            // The default avatar with an empty id is used only when the card lookup yields null. A
            // blank card URI stays blank.
            loadAvatarUri(userPreferencesManager, exportCharacterCardId)?.trim()
                ?: userPreferencesManager.getAiAvatarForCharacterCardFlow("").first()?.trim()
        }

        val baseBitmap = withContext(Dispatchers.IO) {
            // A blank URI, a stream that cannot be opened, or an image that does not decode all
            // leave baseBitmap null.
            val data = avatarUri?.takeIf { it.isNotBlank() }
            if (data == null) null
            else {
                context.contentResolver.openInputStream(data.toUri())?.use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            }
        }

        val bytes = withContext(Dispatchers.Default) {
            baseBitmap?.let { source ->
                ByteArrayOutputStream().use { os ->
                    source.compress(Bitmap.CompressFormat.PNG, 100, os)
                    os.toByteArray()
                }
            }
        }

        // Embed the Tavern card JSON into the PNG as a text chunk
        val pngWithText = insertTavernTextChunk(bytes ?: encodeRawPng(loadAvatarBitmap(null, context)), tavernJson)

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "tavern_card_${timeStamp}.png"

        val saved = saveBytesToDownloads(context, pngWithText, fileName, "image/png")
        if (saved) {
            // The shown path is built from the Downloads folder name, not returned by the save
            // call.
            exportSavedPath.value =
                "${Environment.DIRECTORY_DOWNLOADS}/Operit/exports/${fileName}"
            showExportSavedDialog.value = true
        } else {
            Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT)
                .show()
        }
    } catch (e: Exception) {
        // Exceptions without a message fall back to the generic save-failed text.
        val msg = e.message ?: context.getString(R.string.save_failed)
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    } finally {
        isExportGenerating.value = false
    }
}
