/*
 * Exports one profile's memories from an InMemoryMemoryRepository to a file and imports that file
 * into another profile with importMemoriesFromUri. The same file is imported repeatedly under each
 * ImportStrategy. Each import returns counts of new, updated and skipped memories and of new
 * links, compared as one list of four numbers. Copies are found in the target by uuid, so a
 * memory's uuid is what ties an import to an existing copy.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ImportStrategy
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.exportMemoriesToFile
import com.ai.assistance.operit.ui.features.memory.InMemoryMemoryRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Memory backup between two profiles; the stores are kept in memory (no ObjectBox native library on Arm). */
@RunWith(RobolectricTestRunner::class)
class MemoryBackupTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // Export one profile's memories, import them into another profile by each strategy.
    @Test
    fun exportedMemoriesImportIntoAnotherProfileByStrategy() = runBlocking {
        val source = InMemoryMemoryRepository(context, "work")
        val apple = Memory(title = "Apple", content = "apple pie", folderPath = "food")
        source.saveMemory(apple)
        // The update adds the tag "fruit", which must survive export and import.
        source.updateMemory(apple, "Apple", "apple pie", "text/plain", "user_input", 0.5f, 0.5f, "food", listOf("fruit"))
        // A chunk size of 12 splits the text at the blank line into "first part" and "second
        // part".
        val doc = source.importDocument("Notes", "/sdcard/notes.txt", "first part\n\nsecond part", null, chunkSize = 12)
        source.linkMemories(apple.id, doc.id, "related", 0.8f, "see notes")
        // Two memories are exported: the apple note and the document, together with their one
        // link.
        val (file, count) = source.exportMemoriesToFile(File(context.cacheDir, "memory-export"))
        assertEquals(2, count)
        val uri = Uri.fromFile(file)

        val target = InMemoryMemoryRepository(context, "home")
        val first = importMemoriesFromUri(context, target, uri, ImportStrategy.SKIP)
        // The first import adds both memories and recreates the one link.
        assertEquals(listOf(2, 0, 0, 1), listOf(first.newMemories, first.updatedMemories, first.skippedMemories, first.newLinks))
        val copy = target.findMemoryByUuid(apple.uuid)!!
        assertEquals(listOf("fruit"), copy.tags.map { it.name })
        assertEquals(listOf("first part", "second part"), target.getChunksForMemory(target.findMemoryByUuid(doc.uuid)!!.id).map { it.content })

        // The imported copy is edited in its profile; SKIP keeps the edit and adds no second link.
        copy.title = "Edited"
        // The edit is made on the object the store holds, so the next lookup sees it. SKIP counts
        // both memories as skipped.
        val skipped = importMemoriesFromUri(context, target, uri, ImportStrategy.SKIP)
        assertEquals(listOf(0, 0, 2, 0), listOf(skipped.newMemories, skipped.updatedMemories, skipped.skippedMemories, skipped.newLinks))
        assertEquals("Edited", target.findMemoryByUuid(apple.uuid)!!.title)

        // UPDATE overwrites both copies from the file, so the title returns to "Apple", and it
        // adds no link.
        val updated = importMemoriesFromUri(context, target, uri, ImportStrategy.UPDATE)
        assertEquals(listOf(0, 2, 0, 0), listOf(updated.newMemories, updated.updatedMemories, updated.skippedMemories, updated.newLinks))
        assertEquals("Apple", target.findMemoryByUuid(apple.uuid)!!.title)

        // CREATE_NEW keeps both: two more memories under new uuids, linked like the originals.
        val both = importMemoriesFromUri(context, target, uri, ImportStrategy.CREATE_NEW)
        // Each CREATE_NEW memory gets a fresh uuid. Four distinct uuids and two links in total
        // show that the new pair is linked like the first.
        assertEquals(listOf(2, 0, 0, 1), listOf(both.newMemories, both.updatedMemories, both.skippedMemories, both.newLinks))
        assertEquals(listOf("Apple", "Apple", "Notes", "Notes"), target.memories.values.map { it.title }.sorted())
        assertEquals(4, target.memories.values.map { it.uuid }.toSet().size)
        assertEquals(2, target.getAllLinks().size)
    }
}
