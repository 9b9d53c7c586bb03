/*
 * Drives `MemoryDocumentsProvider` through its document-tree calls (roots, create, list children,
 * move, rename, delete) against memories held in a map rather than a database. `setUp` replaces
 * the provider's static `repositoryFactory` with one that builds `InMemoryRepository`, then
 * creates the provider from a `ProviderInfo`. `tearDown` restores a factory that builds
 * `MemoryRepository`. The single test is one sequence in which each step relies on the state the
 * previous step left in `memories`.
 */
package com.ai.assistance.operit.provider

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.MemoryRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The document tree over a memory library held in memory (the ObjectBox native store has no
 * Linux arm64 library); the provider comes from the manifest.
 */
@RunWith(RobolectricTestRunner::class)
class MemoryDocumentsProviderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Keyed by uuid and kept in insertion order. Every repository instance reads and writes this
     * one map, whatever profile id it was built with.
     */
    private val memories = linkedMapOf<String, Memory>()

    /**
     * Inner, so it can reach `memories`. The profile id goes only to the superclass, and none of
     * the overrides read it.
     */
    private inner class InMemoryRepository(profileId: String) : MemoryRepository(context, profileId) {
        override suspend fun getAllMemories() = memories.values.toList()
        override suspend fun findMemoryByUuid(uuid: String) = memories[uuid]
        override suspend fun getMemoriesByFolderPath(path: String) = memories.values.filter { it.folderPath == path }
        // The stored memory is keyed only by its uuid; the returned id is always 0.
        override suspend fun saveMemory(memory: Memory): Long { memories[memory.uuid] = memory; return 0 }
        override suspend fun updateMemory(
            memory: Memory, newTitle: String, newContent: String, newContentType: String, newSource: String,
            newCredibility: Float, newImportance: Float, newFolderPath: String?, newTags: List<String>?
        ): Memory = memory.apply {
            // Changes the given object in place, and that same object is returned. When it is the
            // instance held in the map, the map sees the change. `newTags` is not applied.
            title = newTitle; content = newContent; contentType = newContentType; source = newSource
            credibility = newCredibility; importance = newImportance; folderPath = newFolderPath
        }
        // True only if every uuid was present. `all` stops at the first missing uuid, so uuids
        // after it are not removed.
        override suspend fun deleteMemoriesByUuids(uuids: Set<String>) = uuids.all { memories.remove(it) != null }
    }

    private lateinit var provider: MemoryDocumentsProvider

    @Before
    fun setUp() {
        // The provider calls this with a context and a profile id; only the id is passed on.
        MemoryDocumentsProvider.repositoryFactory = { _, id -> InMemoryRepository(id) }
        val info = ProviderInfo().apply {
            authority = "com.ai.assistance.operit.memory.documents"
            exported = true
            grantUriPermissions = true
            readPermission = "android.permission.MANAGE_DOCUMENTS"
            writePermission = "android.permission.MANAGE_DOCUMENTS"
        }
        // `create(info)` attaches this info, including its authority, to the provider before it is
        // used.
        provider = Robolectric.buildContentProvider(MemoryDocumentsProvider::class.java).create(info).get()
    }

    @After
    fun tearDown() {
        MemoryDocumentsProvider.repositoryFactory = { c, id -> MemoryRepository(c, id) }
    }

    /**
     * Reads one column as strings from every row, then closes the cursor through `use`. A missing
     * column throws.
     */
    private fun Cursor.column(name: String): List<String> = use { c ->
        generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(name)) else null }.toList()
    }

    // Memory spaces as roots; create a folder and a memory, list, write JSON back, move, delete.
    @Test
    fun documentTreeCreatesListsWritesMovesAndDeletes() {
        // The new space shows up as a root titled "Work".
        val spaceId = runBlocking { UserPreferencesManager.getInstance(context).createMemorySpace("Work") }
        val roots = provider.queryRoots(null)
        assertTrue("Work" in roots.column(Root.COLUMN_TITLE))
        // Root document ids have the form "space:<id>". Memory document ids end in ":<uuid>",
        // which is how the uuid is taken from them below.
        val root = "space:$spaceId"

        val folder = provider.createDocument(root, Document.MIME_TYPE_DIR, "notes")
        val doc = provider.createDocument(folder, "application/json", "Idea.json")
        assertEquals(listOf("notes"), provider.queryChildDocuments(root, null, null as String?).column(Document.COLUMN_DISPLAY_NAME))
        assertEquals(listOf("Idea.json"), provider.queryChildDocuments(folder, null, null as String?).column(Document.COLUMN_DISPLAY_NAME))

        val uuid = doc.substringAfterLast(':')
        runBlocking {
            // JSON with "title" and "content" sets both fields on the memory.
            applyWrittenContentToMemory(InMemoryRepository(spaceId), uuid, """{"title":"Plan","content":"ship it"}""")
        }
        assertEquals("Plan", memories[uuid]!!.title)
        // `buildMemoryJson` is what a reader of the document gets; its "content" must show the
        // written value.
        assertEquals("ship it", JSONObject(provider.buildMemoryJson(memories[uuid]!!)).getString("content"))
        // Plain text replaces the content of a non-document memory.
        runBlocking { applyWrittenContentToMemory(InMemoryRepository(spaceId), uuid, "just text") }
        // Besides replacing the content, plain text is expected to change the content type to
        // "text/plain".
        assertEquals("text/plain", memories[uuid]!!.contentType)

        provider.moveDocument(doc, folder, root)
        // After the move, the memory is listed under its current title, "Plan.json", not the name
        // it was created with.
        assertEquals(listOf("notes", "Plan.json"), provider.queryChildDocuments(root, null, null as String?).column(Document.COLUMN_DISPLAY_NAME))
        provider.renameDocument(doc, "Final.json")
        // Renaming sets the title to the new name without its ".json" ending.
        assertEquals("Final", memories[uuid]!!.title)

        provider.moveDocument(doc, root, folder)
        // The memory is moved back into the folder first. Deleting the folder is then expected to
        // empty the whole map, the memory inside it included.
        provider.deleteDocument(folder)
        assertTrue(memories.isEmpty())
        assertEquals(emptyList<String>(), provider.queryChildDocuments(root, null, null as String?).column(Document.COLUMN_DISPLAY_NAME))
    }
}
