package com.ai.assistance.operit.core.avatar.common.repository

import android.content.Context
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.impl.alrorel.model.AlroRelAvatarModel
import com.ai.assistance.operit.core.avatar.impl.fbx.model.FbxAvatarModel
import com.ai.assistance.operit.core.avatar.impl.gltf.model.GltfAvatarModel
import com.ai.assistance.operit.core.avatar.impl.mmd.model.MmdAvatarModel
import com.ai.assistance.operit.core.avatar.impl.mp4.model.Mp4AvatarModel
import com.ai.assistance.operit.core.avatar.impl.webp.model.WebPAvatarModel
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Avatar models and their settings: each model is a folder filesDir/avatars/<name> unpacked from a
 * zip (the folder name is the model's id and name); its type follows from the files in it. The
 * current model, the custom mood types and the editor links live in the "avatar_config" preferences.
 */
class AvatarRepository(context: Context) {
    /** A mood the AI may show beyond the built-in ones: its [key] and the hint given in the prompt. */
    @Serializable
    data class CustomMoodType(val key: String, val promptHint: String)

    /** Why a custom mood type can't be saved. */
    enum class MoodError { INVALID_KEY, DUPLICATE_KEY, PROMPT_HINT_REQUIRED }

    private val root = File(context.applicationContext.filesDir, "avatars")
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val moodListSerializer = ListSerializer(CustomMoodType.serializer())

    private val _models = MutableStateFlow(scanModels())
    val models: StateFlow<List<AvatarModel>> = _models.asStateFlow()

    private val _currentModelId = MutableStateFlow(prefs.getString(KEY_CURRENT_MODEL_ID, null))
    val currentModelId: StateFlow<String?> = _currentModelId.asStateFlow()

    private val _customMoods = MutableStateFlow(readCustomMoods())
    val customMoods: StateFlow<List<CustomMoodType>> = _customMoods.asStateFlow()

    /** The online editor's page and the old (offline) editor's download; settings, this machine by default. */
    val onlineEditorUrl: String get() = prefs.getString(KEY_ONLINE_EDITOR_URL, null) ?: DEFAULT_ONLINE_EDITOR_URL
    val oldEditorUrl: String get() = prefs.getString(KEY_OLD_EDITOR_URL, null) ?: DEFAULT_OLD_EDITOR_URL

    fun refresh() {
        _models.value = scanModels()
    }

    /**
     * Unpacks a zip into a new model folder named after [suggestedName] (made unique). A zip holding
     * one top folder is unpacked without it. Fails, leaving nothing behind, when no file of a known
     * avatar type is inside. The first model imported becomes the current one.
     */
    fun importZip(input: InputStream, suggestedName: String): Result<AvatarModel> {
        root.mkdirs()
        val dir = uniqueDir(sanitize(suggestedName).ifEmpty { "avatar" })
        val result = runCatching {
            dir.mkdirs()
            val base = dir.canonicalPath + File.separator
            ZipInputStream(input).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    val target = File(dir, entry.name)
                    if (!target.canonicalPath.startsWith(base)) throw IOException("Bad zip entry: ${entry.name}")
                    if (entry.isDirectory) target.mkdirs()
                    else {
                        target.parentFile?.mkdirs()
                        target.outputStream().use { zip.copyTo(it) }
                    }
                }
            }
            val children = dir.listFiles().orEmpty()
            val single = children.singleOrNull()
            if (single != null && single.isDirectory) {
                val top = File(dir, ".unpacking").also { single.renameTo(it) }
                top.listFiles().orEmpty().forEach { it.renameTo(File(dir, it.name)) }
                top.delete()
            }
            detectModel(dir) ?: throw IOException("No avatar model file in the zip")
        }
        if (result.isFailure) dir.deleteRecursively()
        refresh()
        result.getOrNull()?.let { if (_currentModelId.value == null) setCurrentModel(it.name) }
        return result
    }

    /** Renames a model's folder; false when the name is empty, taken or the model is gone. */
    fun renameModel(id: String, newName: String): Boolean {
        val name = sanitize(newName)
        val from = File(root, id)
        val to = File(root, name)
        if (name.isEmpty() || !from.isDirectory || to.exists() || !from.renameTo(to)) return false
        if (_currentModelId.value == id) setCurrentModel(name)
        refresh()
        return true
    }

    fun deleteModel(id: String) {
        File(root, id).takeIf { id.isNotEmpty() }?.deleteRecursively()
        if (_currentModelId.value == id) setCurrentModel(null)
        refresh()
    }

    fun setCurrentModel(id: String?) {
        prefs.edit().putString(KEY_CURRENT_MODEL_ID, id).apply()
        _currentModelId.value = id
    }

    /** Adds a mood type, or replaces the one stored under [originalKey]; returns why not, or null when saved. */
    fun saveCustomMood(originalKey: String?, mood: CustomMoodType): MoodError? {
        val key = mood.key.trim()
        val error = when {
            !KEY_PATTERN.matches(key) -> MoodError.INVALID_KEY
            key != originalKey && (key in BUILT_IN_MOODS || _customMoods.value.any { it.key == key }) -> MoodError.DUPLICATE_KEY
            mood.promptHint.isBlank() -> MoodError.PROMPT_HINT_REQUIRED
            else -> null
        }
        if (error != null) return error
        val saved = CustomMoodType(key, mood.promptHint.trim())
        val list = _customMoods.value
        val index = list.indexOfFirst { it.key == originalKey }
        writeCustomMoods(if (index < 0) list + saved else list.toMutableList().also { it[index] = saved })
        return null
    }

    fun deleteCustomMood(key: String) {
        writeCustomMoods(_customMoods.value.filterNot { it.key == key })
    }

    private fun readCustomMoods(): List<CustomMoodType> =
        prefs.getString(KEY_CUSTOM_MOODS, null)
            ?.let { runCatching { json.decodeFromString(moodListSerializer, it) }.getOrNull() }
            .orEmpty()

    private fun writeCustomMoods(list: List<CustomMoodType>) {
        prefs.edit().putString(KEY_CUSTOM_MOODS, json.encodeToString(moodListSerializer, list)).apply()
        _customMoods.value = list
    }

    private fun scanModels(): List<AvatarModel> =
        root.listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name.lowercase() }.mapNotNull { detectModel(it) }

    private fun uniqueDir(name: String): File {
        var dir = File(root, name)
        var n = 2
        while (dir.exists()) dir = File(root, "$name ($n)").also { n++ }
        return dir
    }

    private fun sanitize(name: String) = name.trim().replace(Regex("""[\\/:*?"<>|]"""), "_").trim('.', ' ')

    companion object {
        private const val PREFS_NAME = "avatar_config"
        private const val KEY_CURRENT_MODEL_ID = "current_model_id"
        private const val KEY_CUSTOM_MOODS = "custom_mood_types"
        private const val KEY_ONLINE_EDITOR_URL = "online_editor_url"
        private const val KEY_OLD_EDITOR_URL = "old_editor_url"
        const val DEFAULT_ONLINE_EDITOR_URL = "http://localhost:8090/avatar/editor/"
        const val DEFAULT_OLD_EDITOR_URL = "http://localhost:8090/avatar/old-editor.zip"

        /** The moods every avatar knows (avatar_mood_<key>_name / _hint). */
        val BUILT_IN_MOODS = listOf("happy", "shy", "angry", "cry", "aojiao")
        private val KEY_PATTERN = Regex("[a-z][a-z0-9_]{0,31}")

        /**
         * The model a folder holds, by its files: MMD (.pmx/.pmd), glTF (.gltf/.glb/.vrm), FBX,
         * AlroRel (.skel skeleton with a .json/.atlas texture atlas and a .png), then MP4 and WebP.
         */
        fun detectModel(dir: File): AvatarModel? {
            val files = dir.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()
            fun find(vararg ext: String) = files.firstOrNull { it.extension.lowercase() in ext }?.absolutePath
            val name = dir.name
            find("pmx", "pmd")?.let { return MmdAvatarModel(name, it) }
            find("gltf", "glb", "vrm")?.let { return GltfAvatarModel(name, it) }
            find("fbx")?.let { return FbxAvatarModel(name, it) }
            find("skel")?.let { skeleton ->
                val atlas = find("json", "atlas")
                val image = find("png")
                if (atlas != null && image != null) return AlroRelAvatarModel(name, skeleton, atlas, image)
            }
            find("mp4")?.let { return Mp4AvatarModel(name, it) }
            find("webp")?.let { return WebPAvatarModel(name, it) }
            return null
        }
    }
}
