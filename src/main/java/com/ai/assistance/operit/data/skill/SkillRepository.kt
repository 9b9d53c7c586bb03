/*
 * Manages skill folders under filesDir/skills: each subfolder that holds SKILL.md is one skill,
 * identified by the folder name, and readDescription takes its description from that file. Enabled
 * state is kept apart from the folders, as a set of disabled ids in the "skills" preferences, so
 * deleting a skill does not touch it. Typed content is written straight into skillsDir, while
 * repository downloads and local zips both go through importSkillFromZip, which unpacks into a
 * cache staging folder first. Results come back as message strings; only the repository import
 * also turns exceptions into messages.
 */
package com.ai.assistance.operit.data.skill

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** An installed skill: a folder holding SKILL.md (with its description) and any attachments. */
data class SkillPackage(
    val id: String,
    val description: String,
    val directory: File,
    val enabled: Boolean
) {
    val skillFile: File get() = File(directory, SkillRepository.SKILL_FILE)
}

/**
 * The skills installed in the app's files folder: listed, enabled or disabled, deleted, and
 * imported from a repository zip, a local zip or typed content.
 */
class SkillRepository private constructor(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val prefs = appContext.getSharedPreferences("skills", Context.MODE_PRIVATE)

    /**
     * Calls mkdirs on every access, so callers can rely on the folder existing.
     */
    val skillsDir: File get() = File(appContext.filesDir, "skills").apply { mkdirs() }

    suspend fun getSkills(): List<SkillPackage> = withContext(Dispatchers.IO) {
        val disabled = prefs.getStringSet(KEY_DISABLED, emptySet()) ?: emptySet()
        // Only direct subfolders that contain a SKILL.md file count. They are sorted by folder
        // name, and a skill is enabled unless its id is in the disabled set.
        skillsDir.listFiles().orEmpty()
            .filter { File(it, SKILL_FILE).isFile }
            .sortedBy { it.name }
            .map { SkillPackage(it.name, readDescription(File(it, SKILL_FILE).readText()), it, it.name !in disabled) }
    }

    suspend fun getEnabledSkills(): List<SkillPackage> = getSkills().filter { it.enabled }

    /**
     * Works on a copy of the stored set and writes the whole set back. Disabling an id twice, or
     * enabling one that was never disabled, leaves the set as it was.
     */
    fun setSkillEnabled(skillId: String, enabled: Boolean) {
        val disabled = (prefs.getStringSet(KEY_DISABLED, emptySet()) ?: emptySet()).toMutableSet()
        if (enabled) disabled.remove(skillId) else disabled.add(skillId)
        prefs.edit().putStringSet(KEY_DISABLED, disabled).apply()
    }

    suspend fun deleteSkill(skillId: String): Boolean = withContext(Dispatchers.IO) {
        val dir = File(skillsDir, skillId)
        // Refuses any id that resolves outside skillsDir or to skillsDir itself. An empty id gives
        // skillsDir, whose canonical path lacks the trailing separator, and ".." gives its parent,
        // so both return false without deleting anything.
        dir.canonicalPath.startsWith(skillsDir.canonicalPath + File.separator) && dir.deleteRecursively()
    }

    /** Writes SKILL.md (with the description as front matter) and copies the attachments beside it. */
    suspend fun importSkillFromDirectInput(
        skillId: String,
        description: String,
        content: String,
        attachmentUris: List<Uri>
    ): String = withContext(Dispatchers.IO) {
        val dir = File(skillsDir, skillId)
        // An existing folder is never overwritten; a message is returned instead.
        if (dir.exists()) return@withContext "Skill $skillId already exists"
        dir.mkdirs()
        // Front matter is added only when a description is given and the content has none of its
        // own. Id "tea", description "Brews tea" and content "Steps" give ---, name: tea,
        // description: Brews tea, ---, a blank line, then Steps.
        val text = if (description.isBlank() || content.startsWith("---")) content
        else "---\nname: $skillId\ndescription: $description\n---\n\n$content"
        File(dir, SKILL_FILE).writeText(text)
        attachmentUris.forEachIndexed { index, uri ->
            val name = displayName(uri) ?: "attachment_$index"
            // A URI the resolver cannot open yields null and is skipped. File(name).name keeps
            // only the last path part, so a display name a/b.txt is written as b.txt.
            appContext.contentResolver.openInputStream(uri)?.use { input ->
                File(dir, File(name).name).outputStream().use { input.copyTo(it) }
            }
        }
        "Imported skill $skillId"
    }

    /**
     * Unpacks a zip holding one or more skill folders (each with SKILL.md); a zip whose SKILL.md
     * sits at the root becomes one skill named after [fallbackId].
     */
    suspend fun importSkillFromZip(input: InputStream, fallbackId: String): String = withContext(Dispatchers.IO) {
        // The nanoTime name keeps separate calls from sharing a staging folder. The finally block
        // removes it on every exit path, the early "No SKILL.md" return included.
        val staging = File(appContext.cacheDir, "skill_import_${System.nanoTime()}").apply { mkdirs() }
        try {
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val target = File(staging, entry.name)
                    // Entries whose resolved path falls outside the staging folder, such as ../x,
                    // are skipped rather than written.
                    if (!target.canonicalPath.startsWith(staging.canonicalPath + File.separator)) continue
                    if (entry.isDirectory) target.mkdirs()
                    else target.apply { parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
                }
            }
            // Every folder that contains a SKILL.md counts as a skill, nested ones included. A
            // SKILL.md at the archive root makes the staging folder itself the skill folder.
            val skillFolders = staging.walkTopDown().filter { it.isFile && it.name == SKILL_FILE }.map { it.parentFile!! }.toList()
            if (skillFolders.isEmpty()) return@withContext "No $SKILL_FILE found in the archive"
            val imported = skillFolders.map { folder ->
                val id = if (folder == staging) fallbackId else folder.name
                val dir = File(skillsDir, id)
                // An installed skill with the same id is replaced wholesale, so files the new
                // version lacks are gone.
                dir.deleteRecursively()
                folder.copyRecursively(dir)
                id
            }
            "Imported skills: ${imported.joinToString()}"
        } finally {
            staging.deleteRecursively()
        }
    }

    /**
     * Downloads the repository as a zip: a URL ending in .zip as is, else "<url>/archive/HEAD.zip"
     * (the form of git hosts' archive links), and imports the skills in it.
     */
    suspend fun importSkillFromGitHubRepo(repoUrl: String): String = withContext(Dispatchers.IO) {
        // Example: owner/tools.git/ loses the slash and then .git, giving
        // owner/tools/archive/HEAD.zip and fallback id tools. A path ending in tools.zip is
        // fetched as is, also with fallback id tools.
        val url = repoUrl.trim().removeSuffix("/").removeSuffix(".git")
        val zipUrl = if (url.endsWith(".zip")) url else "$url/archive/HEAD.zip"
        val fallbackId = url.substringAfterLast('/').removeSuffix(".zip")
        try {
            val connection = URL(zipUrl).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            try {
                // A non-2xx answer returns a message. Any exception from connecting, reading or
                // unpacking is caught below and returned as one too.
                if (connection.responseCode !in 200..299) return@withContext "Download failed: HTTP ${connection.responseCode}"
                connection.inputStream.use { importSkillFromZip(it, fallbackId) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            "Download failed: ${e.message}"
        }
    }

    /**
     * file URIs take their last path segment. Other URIs ask the resolver for the display name
     * column; an empty cursor or any failure gives null, and the caller then uses
     * attachment_<index>.
     */
    private fun displayName(uri: Uri): String? =
        if (uri.scheme == "file") uri.lastPathSegment
        else runCatching {
            appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull()

    companion object {
        const val SKILL_FILE = "SKILL.md"
        private const val KEY_DISABLED = "disabled_skills"

        /** The "description:" line of the front matter, else the first non-blank line. */
        fun readDescription(text: String): String {
            // Without MULTILINE, ^ anchors to the start of the text, so front matter counts only
            // when the text opens with ---. The lazy group stops at the first closing --- line.
            val frontMatter = Regex("^---\\s*\\n(.*?)\\n---", RegexOption.DOT_MATCHES_ALL).find(text)?.groupValues?.get(1)
            frontMatter?.lines()?.firstOrNull { it.startsWith("description:") }?.let { return it.substringAfter(':').trim() }
            // Fallback: each line is trimmed and stripped of leading # marks, so "## Brew tea"
            // gives "Brew tea", and bare --- lines are skipped. Text with no other line gives "".
            return text.lines().map { it.trim().trimStart('#').trim() }.firstOrNull { it.isNotEmpty() && it != "---" } ?: ""
        }

        @Volatile
        private var instance: SkillRepository? = null

        // Double-checked creation: the volatile read lets later callers skip the lock, and the
        // second check inside synchronized keeps one instance when two threads race.
        fun getInstance(context: Context): SkillRepository =
            instance ?: synchronized(this) { instance ?: SkillRepository(context).also { instance = it } }
    }
}
