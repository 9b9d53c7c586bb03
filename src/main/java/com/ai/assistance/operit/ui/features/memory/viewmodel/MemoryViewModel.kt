/*
 * Holds the memory screen's state in one MemoryUiState flow and turns each user action into calls
 * on the MemoryRepository of the current memory space. Most writes run in viewModelScope and end
 * with reload. reload re-runs the current search in the selected folder, rebuilds the graph from
 * the memories found and refreshes the folder list, so the screen matches the repository after the
 * change. Selection, linking and box selection are plain state edits. A link needs two node taps,
 * which fill linkingSource and then linkingTarget, before linkMemories can write it. switchProfile
 * replaces the repository field, and every later call goes to the new repository.
 */
package com.ai.assistance.operit.ui.features.memory.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.model.CloudEmbeddingConfig
import com.ai.assistance.operit.data.model.DocumentChunk
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.model.MemorySearchConfig
import com.ai.assistance.operit.data.model.toEmbeddingBytes
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.loadAllFolderPaths
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Edge
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Node
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the memory screen shows: the memories found, their graph, folders, selection and dialogs. */
data class MemoryUiState(
    val memories: List<Memory> = emptyList(),
    val graph: Graph = Graph(emptyList(), emptyList()),
    val searchQuery: String = "",
    val folderPaths: List<String> = emptyList(),
    /** null shows every folder. */
    val selectedFolderPath: String? = null,
    val selectedMemory: Memory? = null,
    val selectedDocumentChunks: List<DocumentChunk> = emptyList(),
    val selectedEdge: Edge? = null,
    val isLinkingMode: Boolean = false,
    val linkingSource: Memory? = null,
    /** Set when the second memory of a link is picked: the link dialog opens. */
    val linkingTarget: Memory? = null,
    val isBoxSelectionMode: Boolean = false,
    val selectedNodeIds: Set<String> = emptySet(),
    val showSearchSettingsDialog: Boolean = false,
    val searchConfig: MemorySearchConfig = MemorySearchConfig(),
    val cloudEmbeddingConfig: CloudEmbeddingConfig = CloudEmbeddingConfig(),
    val isLoading: Boolean = false,
    val message: String? = null
)

/** The memory library of one memory space: search, folders, memories, links and documents. */
class MemoryViewModel(
    private val context: Context,
    profileId: String = "default"
) : ViewModel() {

    /**
     * Read at construction, so a factory set in the companion before the view model is built
     * decides which repository it talks to. It is a var because switchProfile replaces it.
     */
    private var repository: MemoryRepository = repositoryFactory(context, profileId)

    /**
     * Every change goes through update, which applies the edit to the latest value, so coroutines
     * finishing in any order don't drop each other's fields.
     */
    private val _uiState = MutableStateFlow(MemoryUiState())
    val uiState: StateFlow<MemoryUiState> = _uiState.asStateFlow()

    /**
     * Settings load synchronously first. loadMemories only launches a coroutine, so the first
     * results arrive after construction returns.
     */
    init {
        loadSettings()
        loadMemories()
    }

    /** Switches to another memory space and shows its library. */
    fun switchProfile(profileId: String) {
        // Asking for the space already shown changes nothing, and the current selection and
        // results stay.
        if (profileId == repository.profileId) return
        repository = repositoryFactory(context, profileId)
        // Resets everything to defaults before loading, so the old space's memories, selected
        // folder, dialogs and query don't carry over. The first reload then lists every memory.
        _uiState.value = MemoryUiState()
        loadSettings()
        loadMemories()
    }

    /**
     * Reads both configs from the repository's preferences on the calling thread.
     */
    private fun loadSettings() {
        _uiState.update {
            it.copy(
                searchConfig = repository.searchSettingsPreferences.load(),
                cloudEmbeddingConfig = repository.searchSettingsPreferences.loadCloudEmbedding()
            )
        }
    }

    // ---- search and loading ----

    fun onSearchQueryChange(query: String) {
        // Only stores the text; nothing is searched until searchMemories is called.
        _uiState.update { it.copy(searchQuery = query) }
    }

    /** Searches the selected folder with the query; a blank query lists every memory in it. */
    fun searchMemories() = loadMemories()

    /**
     * Each call starts its own reload. Two in flight can finish in either order, and whichever
     * finishes last decides the list.
     */
    fun loadMemories() {
        viewModelScope.launch { reload() }
    }

    private suspend fun reload() {
        // isLoading is set before the repository is called, and both the success and the failure
        // branch clear it.
        _uiState.update { it.copy(isLoading = true) }
        try {
            val state = _uiState.value
            // A blank query becomes "*", the same value this class passes wherever it wants every
            // memory. For example, "  cats " searches "cats" and "   " searches "*".
            val query = state.searchQuery.trim().ifEmpty { "*" }
            val memories = repository.searchMemories(query, state.selectedFolderPath)
            // The graph is built only from the memories just found, so memories outside the search
            // or folder have no node.
            val graph = repository.getMemoryGraph(memories)
            // Refreshed on every reload so created, renamed or deleted folders appear without a
            // separate call.
            val folders = loadAllFolderPaths(repository)
            _uiState.update {
                it.copy(memories = memories, graph = graph, folderPaths = folders, isLoading = false)
            }
        } catch (e: Exception) {
            // On any exception the previous memories and graph stay on screen, and the error text
            // becomes the message.
            AppLogger.e(TAG, "Loading memories failed", e)
            _uiState.update { it.copy(isLoading = false, message = e.message ?: e.toString()) }
        }
    }

    // ---- folders ----

    fun loadFolderPaths() {
        // Refreshes only the folder list: it touches neither isLoading nor message.
        viewModelScope.launch {
            val folders = loadAllFolderPaths(repository)
            _uiState.update { it.copy(folderPaths = folders) }
        }
    }

    fun selectFolder(path: String?) {
        // A blank path is stored as null, so "" and "  " both mean every folder.
        _uiState.update { it.copy(selectedFolderPath = path?.ifBlank { null }) }
        loadMemories()
    }

    /**
     * The reload afterwards makes the new path appear in folderPaths.
     */
    fun addFolder(path: String) {
        viewModelScope.launch {
            repository.createFolder(path)
            reload()
        }
    }

    fun renameFolder(oldPath: String, newPath: String) {
        viewModelScope.launch {
            // The selection follows the rename only when the repository reports success and the
            // renamed folder is the selected one. The new path is stored with slashes and spaces
            // trimmed from both ends, e.g. " /a/b/ " becomes "a/b".
            if (repository.renameFolder(oldPath, newPath) && _uiState.value.selectedFolderPath == oldPath) {
                _uiState.update { it.copy(selectedFolderPath = newPath.trim('/', ' ')) }
            }
            reload()
        }
    }

    /** Deletes the folder with its sub-folders and the memories in them. */
    fun deleteFolder(path: String) {
        viewModelScope.launch {
            // Each memory listed by "*" in this folder is deleted with its index entry before the
            // folder itself is removed.
            repository.searchMemories("*", path).forEach { repository.deleteMemoryAndIndex(it.id) }
            repository.deleteFolder(path)
            // Clears the selection when the selected folder is the deleted one or lies under it.
            // Deleting "a" clears "a" and "a/b" but not "ab".
            if (_uiState.value.selectedFolderPath?.let { it == path || it.startsWith("$path/") } == true) {
                _uiState.update { it.copy(selectedFolderPath = null) }
            }
            reload()
        }
    }

    // ---- memories ----

    fun createMemory(title: String, content: String, tags: List<String> = emptyList(), folderPath: String? = _uiState.value.selectedFolderPath) {
        // The default folderPath is the selection at call time, so a new memory lands in the
        // folder being viewed.
        viewModelScope.launch {
            val memory = Memory(title = title, content = content, folderPath = folderPath?.ifBlank { null })
            // saveMemory returns the new id, which is written back so that updateMemory below
            // addresses the saved row.
            memory.id = repository.saveMemory(memory)
            // Tags are stored only through updateMemory, so they take a second write; without tags
            // one save is enough.
            if (tags.isNotEmpty()) {
                repository.updateMemory(
                    memory, title, content, memory.contentType, memory.source,
                    memory.credibility, memory.importance, memory.folderPath, tags
                )
            }
            reload()
        }
    }

    fun updateMemory(memory: Memory, title: String, content: String, folderPath: String?, tags: List<String>?) {
        viewModelScope.launch {
            // Content type, source, credibility and importance are kept from the memory. Title,
            // content, folder (blank becomes null) and tags come from the caller, and null tags
            // are passed on as null.
            val updated = repository.updateMemory(
                memory, title, content, memory.contentType, memory.source,
                memory.credibility, memory.importance, folderPath?.ifBlank { null }, tags
            )
            // The returned memory replaces the selection, so the details show the saved fields
            // before the reload finishes.
            _uiState.update { it.copy(selectedMemory = updated) }
            reload()
        }
    }

    fun deleteMemory(id: Long) {
        viewModelScope.launch {
            repository.deleteMemoryAndIndex(id)
            // The selection is cleared only if it is the deleted memory. Its id, as text (the node
            // key), is removed from the box selection.
            _uiState.update {
                it.copy(
                    selectedMemory = it.selectedMemory?.takeIf { m -> m.id != id },
                    selectedNodeIds = it.selectedNodeIds - id.toString()
                )
            }
            reload()
        }
    }

    /** Shows a memory's details; a document also shows its chunks. */
    fun selectMemory(memory: Memory?) {
        // Chunks are emptied first so a previous document's chunks never show under the new
        // selection while the new ones load.
        _uiState.update { it.copy(selectedMemory = memory, selectedDocumentChunks = emptyList()) }
        // Only document memories fetch chunks; a null memory just closes the details.
        if (memory?.isDocumentNode == true) {
            viewModelScope.launch {
                val chunks = repository.getChunksForMemory(memory.id)
                _uiState.update { it.copy(selectedDocumentChunks = chunks) }
            }
        }
    }

    /** A node tap: in linking mode it picks the link's ends, otherwise it opens the memory. */
    fun onNodeClick(node: Node) {
        val state = _uiState.value
        // Node ids are memory ids as text. A node whose memory is not in the current list is
        // ignored.
        val memory = state.memories.firstOrNull { it.id.toString() == node.id } ?: return
        // Checked in order: outside linking mode a tap opens the memory; the first tap sets the
        // source; a tap on another memory sets the target; tapping the source again does nothing.
        when {
            !state.isLinkingMode -> selectMemory(memory)
            state.linkingSource == null -> _uiState.update { it.copy(linkingSource = memory) }
            state.linkingSource.id != memory.id -> _uiState.update { it.copy(linkingTarget = memory) }
        }
    }

    /** Saves the edited text of a document chunk. */
    fun updateChunk(chunkId: Long, content: String) {
        viewModelScope.launch {
            // Only chunks in the list currently shown can be edited; an unknown id ends the call
            // with nothing saved.
            val chunk = _uiState.value.selectedDocumentChunks.firstOrNull { it.id == chunkId } ?: return@launch
            repository.updateChunk(chunk, content)
            // The chunks are re-read for the selected memory rather than patched, so the list
            // shows what was stored. Without a selection nothing is re-read.
            val memoryId = _uiState.value.selectedMemory?.id ?: return@launch
            val chunks = repository.getChunksForMemory(memoryId)
            _uiState.update { it.copy(selectedDocumentChunks = chunks) }
        }
    }

    /** Saves a picked file's text as a document memory in the selected folder. */
    fun importDocument(name: String, uri: String, content: String) {
        viewModelScope.launch {
            try {
                // The document goes into the currently selected folder, or no folder when the
                // selection is null.
                repository.importDocument(name, uri, content, _uiState.value.selectedFolderPath)
                _uiState.update { it.copy(message = "Imported $name") }
            } catch (e: Exception) {
                AppLogger.e(TAG, "Import failed: $name", e)
                _uiState.update { it.copy(message = e.message ?: e.toString()) }
            }
            // Runs after both success and failure, so the list reflects whatever was stored.
            reload()
        }
    }

    // ---- links ----

    fun toggleLinkingMode() {
        // Turning linking mode on or off drops any half-picked link and turns box selection off,
        // so the two modes never overlap.
        _uiState.update {
            it.copy(isLinkingMode = !it.isLinkingMode, linkingSource = null, linkingTarget = null, isBoxSelectionMode = false)
        }
    }

    fun cancelLinking() {
        // Linking mode stays on; only the picked ends are cleared, and the next tap picks a new
        // source.
        _uiState.update { it.copy(linkingSource = null, linkingTarget = null) }
    }

    /** Links the two memories picked in linking mode. */
    fun linkMemories(type: String, weight: Float, description: String) {
        // Both ends are read before launching. If either is missing, nothing is written.
        val source = _uiState.value.linkingSource ?: return
        val target = _uiState.value.linkingTarget ?: return
        viewModelScope.launch {
            repository.linkMemories(source.id, target.id, type, weight, description)
            // Clearing both ends closes the link dialog, and the next tap starts a new link.
            _uiState.update { it.copy(linkingSource = null, linkingTarget = null) }
            reload()
        }
    }

    fun selectEdge(edge: Edge?) {
        _uiState.update { it.copy(selectedEdge = edge) }
    }

    fun updateEdge(edge: Edge, type: String, weight: Float, description: String) {
        viewModelScope.launch {
            // Only the edge's id is used; type, weight and description come from the arguments.
            repository.updateLink(edge.id, type, weight, description)
            // Clearing the selected edge closes its dialog before the graph reloads.
            _uiState.update { it.copy(selectedEdge = null) }
            reload()
        }
    }

    fun deleteEdge(edge: Edge) {
        viewModelScope.launch {
            repository.deleteLink(edge.id)
            // Same close-then-reload order as updateEdge.
            _uiState.update { it.copy(selectedEdge = null) }
            reload()
        }
    }

    // ---- box selection ----

    fun toggleBoxSelectionMode() {
        // Toggling either way empties the node selection and turns linking mode off.
        _uiState.update {
            it.copy(isBoxSelectionMode = !it.isBoxSelectionMode, selectedNodeIds = emptySet(), isLinkingMode = false)
        }
    }

    fun selectNodes(ids: Set<String>) {
        _uiState.update { it.copy(selectedNodeIds = ids) }
    }

    fun deleteSelectedMemories() {
        // Ids that are not numbers are skipped. The list is taken before launching, so changing
        // the selection during deletion does not change what gets deleted.
        val ids = _uiState.value.selectedNodeIds.mapNotNull { it.toLongOrNull() }
        viewModelScope.launch {
            ids.forEach { repository.deleteMemoryAndIndex(it) }
            _uiState.update { it.copy(selectedNodeIds = emptySet()) }
            reload()
        }
    }

    // ---- search settings ----

    fun showSearchSettingsDialog(show: Boolean) {
        _uiState.update { it.copy(showSearchSettingsDialog = show) }
    }

    fun saveSearchSettings(config: MemorySearchConfig, cloudConfig: CloudEmbeddingConfig) {
        // Both configs are written on the calling thread before the state updates and the dialog
        // closes.
        repository.searchSettingsPreferences.save(config)
        repository.searchSettingsPreferences.saveCloudEmbedding(cloudConfig)
        _uiState.update { it.copy(searchConfig = config, cloudEmbeddingConfig = cloudConfig, showSearchSettingsDialog = false) }
    }

    /** Computes the embeddings of every memory and document chunk with the cloud embedding settings. */
    fun rebuildVectorIndex() {
        // Read from preferences rather than state, so the config last written by
        // saveSearchSettings is the one used.
        val config = repository.searchSettingsPreferences.loadCloudEmbedding()
        // If the config is not ready, only a message is shown; no loading state is set and nothing
        // is embedded.
        if (!config.isReady()) {
            _uiState.update { it.copy(message = "Cloud embedding is not configured") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            var count = 0
            // "*" with no folder argument walks every memory of the current space.
            repository.searchMemories("*").forEach { memory ->
                repository.generateEmbedding(memory.title + "\n" + memory.content, config)?.let {
                    memory.embedding = it.toEmbeddingBytes()
                    repository.saveMemory(memory)
                    count++
                }
                // Each chunk of a document memory is embedded and saved as well. For example, one
                // plain memory plus one document with three chunks, all embedded, gives a count of
                // 5.
                if (memory.isDocumentNode) {
                    repository.getChunksForMemory(memory.id).forEach { chunk ->
                        repository.generateEmbedding(chunk.content, config)?.let {
                            chunk.embedding = it.toEmbeddingBytes()
                            repository.saveChunk(chunk)
                            count++
                        }
                    }
                }
            }
            _uiState.update { it.copy(isLoading = false, message = "Vector index rebuilt: $count") }
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /**
     * Passes the application context, which lives as long as the process, so the view model holds
     * no screen's context.
     */
    class Factory(private val context: Context, private val profileId: String) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored: this factory always builds a MemoryViewModel for profileId.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MemoryViewModel(context.applicationContext, profileId) as T
    }

    companion object {
        private const val TAG = "MemoryViewModel"

        /** Makes the repository of a memory space (tests swap in one that keeps memories in memory). */
        @Volatile
        var repositoryFactory: (Context, String) -> MemoryRepository = { context, id -> MemoryRepository(context, id) }
    }
}
