/*
 * Keeps the custom emoji library in step across two stores: the records and category list held by
 * CustomEmojiPreferences, and the image files under files/custom_emoji/<category>/<fileName>. The
 * screen reads the categories, the selected category and that category's emojis as StateFlows.
 * Each change goes through a method that updates both stores: on adding, the file is written
 * before its record, and on deletion the record goes first. Results reach the screen through one
 * pending error message and one pending success message, which the screen clears after showing
 * them.
 */
package com.ai.assistance.operit.ui.features.settings.viewmodels

import android.app.Application
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CustomEmoji
import com.ai.assistance.operit.data.preferences.CustomEmojiPreferences
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Custom emoji library: categories (built-in emotions first, then the user's), the emojis of the
 * selected category, adding images (copied to `files/custom_emoji/<category>/`), deleting one,
 * creating and deleting categories, and resetting to the built-in set.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CustomEmojiViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = CustomEmojiPreferences.getInstance(application)
    /**
     * Root folder for all copied images; each category is a subfolder, so a category name is also
     * a directory name.
     */
    private val emojiRoot = File(application.filesDir, "custom_emoji")

    /**
     * Collected eagerly from construction; until the preferences flow emits, it holds the built-in
     * emotion list.
     */
    val categories: StateFlow<List<String>> =
        preferences.allCategoriesFlow.stateIn(viewModelScope, SharingStarted.Eagerly, CustomEmojiPreferences.BUILTIN_EMOTIONS)

    /**
     * Starts on the first built-in emotion, the same fallback used after a category is deleted or
     * the library is reset.
     */
    private val _selectedCategory = MutableStateFlow(CustomEmojiPreferences.BUILTIN_EMOTIONS.first())
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    /**
     * flatMapLatest drops the old category's flow on each selection change, so a late emission
     * from the previous category cannot overwrite the new category's list.
     */
    val emojisInCategory: StateFlow<List<CustomEmoji>> = _selectedCategory
        .flatMapLatest { preferences.getEmojisForCategory(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Single-slot messages: a newer message replaces one not yet shown, and because a StateFlow
     * skips equal values, the clear methods must run before the same text can appear again.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    /**
     * Reads string resources through the application context, filling in the format arguments in
     * order.
     */
    private fun text(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    /** Adds a category: up to 20 characters, no spaces, dots or slashes (it names a folder), not yet present. */
    suspend fun createCategory(name: String): Boolean {
        // Trimming comes first, so " cats " is checked and stored as "cats".
        val category = name.trim()
        // The regex must match the whole name: 1 to 20 characters with no slash, backslash,
        // whitespace or dot. So "cats" passes, while "my cats", "a.b" and an empty name all fail.
        if (!CATEGORY_NAME.matches(category)) {
            _errorMessage.value = text(R.string.custom_emoji_category_invalid)
            return false
        }
        // Checked against a fresh read of the preferences. The comparison is exact, so "Cats" and
        // "cats" count as different names.
        if (category in preferences.allCategoriesFlow.first()) {
            _errorMessage.value = text(R.string.custom_emoji_category_exists, category)
            return false
        }
        // Only the name is stored here; copyIntoCategory creates the category folder when the
        // first image arrives.
        preferences.addCategory(category)
        _selectedCategory.value = category
        _successMessage.value = text(R.string.custom_emoji_category_created, category)
        return true
    }

    /** Removes a user category with its emojis; built-in categories stay. */
    fun deleteCategory(category: String) {
        // Built-in names are ignored without setting any message.
        if (category in CustomEmojiPreferences.BUILTIN_EMOTIONS) return
        viewModelScope.launch {
            preferences.deleteCategory(category)
            // The files are removed after the preference record, on the IO dispatcher;
            // deleteRecursively removes the category folder and every image inside it.
            withContext(Dispatchers.IO) { File(emojiRoot, category).deleteRecursively() }
            // The selection falls back to the first built-in emotion only when the deleted
            // category was the one shown.
            if (_selectedCategory.value == category) _selectedCategory.value = CustomEmojiPreferences.BUILTIN_EMOTIONS.first()
            _successMessage.value = text(R.string.custom_emoji_category_deleted, category)
        }
    }

    /** Copies the picked images into the selected category. */
    fun addEmojis(uris: List<Uri>) {
        if (uris.isEmpty()) return
        // The category is read once, before launching, so changing the selection while images copy
        // does not split one batch across two categories.
        val category = _selectedCategory.value
        viewModelScope.launch {
            var added = 0
            // Each URI is handled on its own: a failed copy or insert logs, sets the error message
            // and moves on. With 3 URIs and one failure, the error shows and the success message
            // reports 2.
            for (uri in uris) {
                try {
                    val emoji = withContext(Dispatchers.IO) { copyIntoCategory(uri, category) }
                    preferences.addCustomEmoji(emoji)
                    added++
                } catch (e: Exception) {
                    AppLogger.e(TAG, "Failed to add emoji from $uri", e)
                    _errorMessage.value = text(R.string.custom_emoji_add_failed, e.message ?: e.toString())
                }
            }
            // No success message is set when nothing was added, including when every URI failed.
            if (added > 0) _successMessage.value = text(R.string.custom_emoji_added, added)
        }
    }

    fun deleteEmoji(emoji: CustomEmoji) {
        viewModelScope.launch {
            preferences.deleteCustomEmoji(emoji.id)
            withContext(Dispatchers.IO) { emojiFile(emoji).delete() }
            _successMessage.value = text(R.string.custom_emoji_deleted)
        }
    }

    /** Removes every user emoji and category, leaving the built-in emotion categories. */
    fun resetToDefault() {
        viewModelScope.launch {
            // Takes one snapshot of all emojis and removes only those not marked built-in,
            // deleting each record and then its file.
            preferences.customEmojisFlow.first().filter { !it.isBuiltIn }.forEach { emoji ->
                preferences.deleteCustomEmoji(emoji.id)
                withContext(Dispatchers.IO) { emojiFile(emoji).delete() }
            }
            // Then removes every category outside the built-in list; built-in categories keep
            // their built-in emojis.
            preferences.allCategoriesFlow.first().filter { it !in CustomEmojiPreferences.BUILTIN_EMOTIONS }
                .forEach { preferences.deleteCategory(it) }
            preferences.setBuiltinEmojisInitialized(false)
            _selectedCategory.value = CustomEmojiPreferences.BUILTIN_EMOTIONS.first()
            _successMessage.value = text(R.string.custom_emoji_reset_done)
        }
    }

    /**
     * Builds a file: URI from the same root/category/fileName path that copyIntoCategory wrote to
     * and that deletion removes.
     */
    fun getEmojiUri(emoji: CustomEmoji): Uri = Uri.fromFile(emojiFile(emoji))

    fun clearErrorMessage() {
        _errorMessage.value = null
    }

    fun clearSuccessMessage() {
        _successMessage.value = null
    }

    private fun emojiFile(emoji: CustomEmoji) = File(File(emojiRoot, emoji.emotionCategory), emoji.fileName)

    private fun copyIntoCategory(uri: Uri, category: String): CustomEmoji {
        val resolver = getApplication<Application>().contentResolver
        // The extension comes from the MIME type when the resolver reports one that the platform
        // map knows. Otherwise it is the text after the last dot of the last path segment, if that
        // is 1 to 5 characters, and png if not. For example, with no MIME type, photo.webp gives
        // webp and IMG_1234 gives png.
        val extension = resolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..5 } ?: "png"
        // One random UUID serves as both the emoji id and the file name, which pairs each record
        // with its file and keeps two picked images of the same name from overwriting each other.
        val id = UUID.randomUUID().toString()
        val target = File(File(emojiRoot, category).apply { mkdirs() }, "$id.$extension")
        // A null stream throws, so addEmojis counts this URI as failed.
        val input = resolver.openInputStream(uri) ?: throw IllegalStateException("Cannot read $uri")
        // use closes both streams, even when copying throws.
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        return CustomEmoji(id = id, emotionCategory = category, fileName = target.name)
    }

    companion object {
        private const val TAG = "CustomEmojiViewModel"
        private val CATEGORY_NAME = Regex("[^/\\\\\\s.]{1,20}")
    }
}
