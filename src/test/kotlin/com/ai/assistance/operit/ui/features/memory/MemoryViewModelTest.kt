/*
 * Exercises the memory view model directly with the in-memory repository, capturing the repository
 * it builds so tests can inspect its maps. Actions are followed by idle, which drains pending
 * main-looper tasks before uiState is read. The tests cover linking two memories and editing the
 * link, tag search, deletion together with its links, importing a text as a chunked document, and
 * folder filtering and deletion.
 */
package com.ai.assistance.operit.ui.features.memory

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemoryViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var repo: InMemoryMemoryRepository
    private lateinit var vm: MemoryViewModel

    @Before
    fun setUp() {
        // also stores the repository the view model creates, so repo is set only once the view
        // model below has been built.
        MemoryViewModel.repositoryFactory = { c, id -> InMemoryMemoryRepository(c, id).also { repo = it } }
        vm = MemoryViewModel(context, "vm-test")
        idle()
    }

    @After
    fun tearDown() {
        MemoryViewModel.repositoryFactory = { c, id -> com.ai.assistance.operit.data.repository.MemoryRepository(c, id) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * This is a getter, so each read sees the latest state rather than the state at construction.
     */
    private val state get() = vm.uiState.value

    // Create memories, link two picked in linking mode, search them.
    @Test
    fun createLinkAndSearch() {
        vm.createMemory("Apple", "apple pie recipe", listOf("food"))
        vm.createMemory("Banana", "banana bread")
        idle()
        assertEquals(2, state.graph.nodes.size)
        // Sorting by label fixes which node is which, whatever order the graph lists them in.
        val (apple, banana) = state.graph.nodes.sortedBy { it.label }

        vm.toggleLinkingMode()
        vm.onNodeClick(apple)
        vm.onNodeClick(apple) // the same memory can't be both ends
        assertEquals(null, state.linkingTarget)
        vm.onNodeClick(banana)
        // The edge runs from the first node picked to the second, with the weight given here.
        vm.linkMemories("related", 0.5f, "both baked")
        idle()
        val edge = state.graph.edges.single()
        assertEquals(apple.id to banana.id, edge.sourceId to edge.targetId)
        assertEquals(0.5f, edge.weight)

        vm.updateEdge(edge, "recipe", 2f, "")
        idle()
        assertEquals("recipe", state.graph.edges.single().label)

        vm.onSearchQueryChange("food")
        vm.searchMemories()
        idle()
        // Only Apple matches: its tag is food, and neither memory's title nor content contains
        // that word.
        assertEquals(listOf("Apple"), state.memories.map { it.title })
        assertEquals(emptyList<Any>(), state.graph.edges) // the link's other end is not shown

        // Deleting a memory drops its links.
        vm.onSearchQueryChange("")
        vm.deleteMemory(state.memories.single().id)
        idle()
        assertEquals(listOf("Banana"), state.memories.map { it.title })
        assertTrue(repo.links.isEmpty())
    }

    // An imported text becomes a document whose chunks can be edited.
    @Test
    fun importDocumentAndEditChunk() {
        // Three paragraphs of 612 characters each (12 for "Paragraph n " plus 600), joined by
        // blank lines, make 1,840 characters in all; the test expects one chunk per paragraph.
        val text = (1..3).joinToString("\n\n") { "Paragraph $it " + "x".repeat(600) }
        vm.importDocument("notes.txt", "content://notes", text)
        idle()
        val doc = state.memories.single()
        assertTrue(doc.isDocumentNode)
        vm.selectMemory(doc)
        idle()
        assertEquals(3, state.selectedDocumentChunks.size)
        assertTrue(state.selectedDocumentChunks[1].content.startsWith("Paragraph 2"))

        vm.updateChunk(state.selectedDocumentChunks[0].id, "edited")
        idle()
        assertEquals("edited", state.selectedDocumentChunks[0].content)
    }

    // Folders filter the memories; deleting a folder deletes its memories.
    @Test
    fun foldersFilterAndDelete() {
        vm.addFolder("work/projects")
        vm.createMemory("Plan", "q3 plan", folderPath = "work/projects")
        vm.createMemory("Groceries", "milk", folderPath = "home")
        idle()
        assertEquals(listOf("home", "work/projects"), state.folderPaths)

        // Selecting work also matches the memory in work/projects, so a folder covers its
        // subfolders.
        vm.selectFolder("work")
        idle()
        assertEquals(listOf("Plan"), state.memories.map { it.title })

        // Deleting work removes Plan from work/projects and clears the selection that pointed at
        // it.
        vm.deleteFolder("work")
        idle()
        assertEquals(null, state.selectedFolderPath)
        assertEquals(listOf("Groceries"), state.memories.map { it.title })
        assertEquals(listOf("home"), state.folderPaths)
    }
}
