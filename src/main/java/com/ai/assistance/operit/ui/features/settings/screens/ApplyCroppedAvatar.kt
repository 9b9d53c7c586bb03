/*
 * Turns a picture into the avatar of the character card under edit. cropAndApplyAvatar decodes and
 * crops the picked image on the IO dispatcher, writes it as PNG to a cache file and hands that
 * file's Uri to applyCroppedAvatar. applyCroppedAvatar then copies the file into internal storage
 * and saves the copy's Uri for the card's prompt. Each path ends with a toast, and only a
 * successful save bumps the shared refresh counter.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.ActivePromptManager
import com.ai.assistance.operit.util.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the copy as avatar_<card id>, so a card's new avatar reuses the name of its earlier one.
 * With no card under edit, it returns without copying or showing a toast.
 */
internal suspend fun applyCroppedAvatar(
    editingCharacterCard: MutableState<CharacterCard?>,
    context: Context,
    croppedUri: Uri,
    activePromptManager: ActivePromptManager,
    refreshTrigger: MutableState<Int>
) {
    val cardId = editingCharacterCard.value?.id ?: return

    // 复制文件到内部存储
    val fileName = "avatar_$cardId"
    val internalUri = FileUtils.copyFileToInternalStorage(context, croppedUri, fileName)

    if (internalUri != null) {
        // 更新头像
        activePromptManager.saveAiAvatarForPrompt(
            ActivePrompt.CharacterCard(cardId),
            internalUri.toString()
        )
        Toast.makeText(
            context,
            context.getString(R.string.avatar_updated),
            Toast.LENGTH_SHORT
        ).show()
        refreshTrigger.value++
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.theme_copy_failed),
            Toast.LENGTH_LONG
        ).show()
    }
}

/**
 * Crops the picked picture to a centred 512 px square (a cache file) and makes it the avatar of
 * the card under edit; a picture that cannot be decoded gets the copy-failed toast.
 */
internal suspend fun cropAndApplyAvatar(
    editingCharacterCard: MutableState<CharacterCard?>,
    context: Context,
    pickedUri: Uri,
    activePromptManager: ActivePromptManager,
    refreshTrigger: MutableState<Int>
) {
    val cropped = withContext(Dispatchers.IO) {
        // A stream that cannot be opened, a picture that cannot be decoded and any thrown
        // exception all yield null here, so they all end at the failure toast below.
        runCatching { context.contentResolver.openInputStream(pickedUri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
            ?.let { bitmap ->
                val file = File(context.cacheDir, "avatar_crop.png")
                file.outputStream().use { centerCropSquare(bitmap, 512).compress(Bitmap.CompressFormat.PNG, 100, it) }
                Uri.fromFile(file)
            }
    }
    if (cropped == null) {
        Toast.makeText(context, context.getString(R.string.theme_copy_failed), Toast.LENGTH_LONG).show()
        return
    }
    applyCroppedAvatar(editingCharacterCard, context, cropped, activePromptManager, refreshTrigger)
}
