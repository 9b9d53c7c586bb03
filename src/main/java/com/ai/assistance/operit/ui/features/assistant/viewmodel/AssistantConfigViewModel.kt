package com.ai.assistance.operit.ui.features.assistant.viewmodel

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.repository.AvatarRepository
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/** The assistant config screen: its wake-word settings store, the avatar models and the kept scroll position. */
class AssistantConfigViewModel(context: Context) : ViewModel() {
    private val appContext = context.applicationContext
    val wakePreferences = WakeWordPreferences(context.applicationContext)
    val avatarRepository = AvatarRepository(appContext)

    private val _scrollPosition = MutableStateFlow(0)
    val scrollPosition: StateFlow<Int> = _scrollPosition.asStateFlow()

    fun updateScrollPosition(position: Int) {
        _scrollPosition.value = position
    }

    /** Drives the avatar preview: the preview action plays each mood in turn. */
    val previewController = object : AvatarController {
        private val animation = mutableStateOf<String?>(null)
        override val currentAnimation: State<String?> = animation
        override fun playAnimation(name: String?) {
            animation.value = name
        }
    }

    fun playNextPreviewMood() {
        val moods = AvatarRepository.BUILT_IN_MOODS + avatarRepository.customMoods.value.map { it.key }
        val next = moods.getOrNull(moods.indexOf(previewController.currentAnimation.value) + 1) ?: moods.first()
        previewController.playAnimation(next)
    }

    /** Imports the zip the picker returned, named after its file name. */
    suspend fun importAvatarZip(uri: Uri): Result<AvatarModel> = withContext(Dispatchers.IO) {
        val name = runCatching {
            appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "avatar"
        val input = runCatching { appContext.contentResolver.openInputStream(uri) }.getOrNull()
            ?: return@withContext Result.failure(IOException("Cannot read $uri"))
        input.use { avatarRepository.importZip(it, name.removeSuffix(".zip").removeSuffix(".ZIP")) }
    }

    suspend fun renameAvatarModel(id: String, newName: String): Boolean =
        withContext(Dispatchers.IO) { avatarRepository.renameModel(id, newName) }

    suspend fun deleteAvatarModel(id: String) = withContext(Dispatchers.IO) { avatarRepository.deleteModel(id) }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AssistantConfigViewModel(context.applicationContext) as T
    }
}
