package com.ai.assistance.operit.data.preferences

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The user.md document of each memory space (user configuration), one file per space. */
class MemorySpaceProfileDocumentRepository(context: Context) {
    private val root = File(context.applicationContext.filesDir, "memory_spaces")

    private fun file(profileId: String): File = File(File(root, profileId), "user.md")

    /** The stored document, or "" when none was saved yet. */
    suspend fun loadDocument(profileId: String): String = withContext(Dispatchers.IO) {
        file(profileId).takeIf { it.isFile }?.readText().orEmpty()
    }

    suspend fun saveDocument(profileId: String, markdown: String) = withContext(Dispatchers.IO) {
        file(profileId).apply { parentFile?.mkdirs() }.writeText(markdown)
    }
}
