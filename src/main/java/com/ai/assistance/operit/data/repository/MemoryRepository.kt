/*
 * Keeps one profile's memory library in an ObjectBox store: memories, their document chunks, the
 * links between memories and shared tags. Folders are read from two places: the folder paths set
 * on memories, and a set of created folders kept in SharedPreferences. Rename and delete update
 * both places, but delete only touches the stored set. Keyword search builds two ranked lists over
 * the folder's memories, one from title and content matches and one from tag matches, and sums
 * their reciprocal-rank scores per memory. Embeddings come from an HTTP endpoint and are compared
 * to stored chunk embeddings by cosine similarity. MemorySearchSettingsPreferences keeps the
 * weights that search reads on each call.
 */
package com.ai.assistance.operit.data.repository

import android.content.Context
import com.ai.assistance.operit.data.db.ObjectBoxManager
import com.ai.assistance.operit.data.model.CloudEmbeddingConfig
import com.ai.assistance.operit.data.model.DocumentChunk
import com.ai.assistance.operit.data.model.DocumentChunk_
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.model.MemoryLink
import com.ai.assistance.operit.data.model.MemoryLink_
import com.ai.assistance.operit.data.model.MemoryScoreMode
import com.ai.assistance.operit.data.model.MemorySearchConfig
import com.ai.assistance.operit.data.model.MemoryTag
import com.ai.assistance.operit.data.model.MemoryTag_
import com.ai.assistance.operit.data.model.Memory_
import com.ai.assistance.operit.data.model.toEmbeddingVector
import androidx.compose.ui.graphics.Color
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Edge
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Node
import io.objectbox.Box
import io.objectbox.BoxStore
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The memory library of one memory space (profile), stored in that profile's ObjectBox store.
 * Folders are the memories' folder paths plus empty folders kept in the profile's settings.
 */
open class MemoryRepository(private val context: Context, val profileId: String = "default") {

    /**
     * The store and boxes are lazy, so building a repository opens nothing until the first query.
     */
    private val store: BoxStore by lazy { ObjectBoxManager.get(context, profileId) }
    private val memoryBox: Box<Memory> by lazy { store.boxFor(Memory::class.java) }
    private val chunkBox: Box<DocumentChunk> by lazy { store.boxFor(DocumentChunk::class.java) }
    private val linkBox: Box<MemoryLink> by lazy { store.boxFor(MemoryLink::class.java) }
    private val tagBox: Box<MemoryTag> by lazy { store.boxFor(MemoryTag::class.java) }

    /**
     * Holds only folders created explicitly (possibly empty); folders that come from memories are
     * not written here.
     */
    private val folderPrefs by lazy {
        context.getSharedPreferences("memory_folders_$profileId", Context.MODE_PRIVATE)
    }

    val searchSettingsPreferences = MemorySearchSettingsPreferences(context, profileId)

    // ---- memories ----

    open suspend fun findMemoryById(id: Long): Memory? = io { memoryBox.get(id) }

    /**
     * Returns the first match; this query does not make uuids unique.
     */
    open suspend fun findMemoryByUuid(uuid: String): Memory? =
        io { memoryBox.query(Memory_.uuid.equal(uuid)).build().use { it.findFirst() } }

    open suspend fun getMemoriesByFolderPath(path: String): List<Memory> =
        io { memoryBox.query(Memory_.folderPath.equal(path)).build().use { it.find() } }

    protected open suspend fun getAllMemories(): List<Memory> = io { memoryBox.all }

    /** Saves (inserts or replaces) the memory and returns its id. */
    open suspend fun saveMemory(memory: Memory): Long = io {
        // Every save stamps updatedAt. ObjectBox inserts when the id is 0, replaces otherwise, and
        // returns the id either way.
        memory.updatedAt = Date()
        memoryBox.put(memory)
    }

    /**
     * Replaces the memory's fields; [newTags] (when not null) replaces its tags by name.
     * Returns the stored memory, or null when it no longer exists.
     */
    open suspend fun updateMemory(
        memory: Memory,
        newTitle: String,
        newContent: String,
        newContentType: String,
        newSource: String,
        newCredibility: Float,
        newImportance: Float,
        newFolderPath: String?,
        newTags: List<String>?
    ): Memory? = io {
        // Only the id of the argument is used; the other fields are copied onto a fresh read of
        // the stored memory.
        val stored = memoryBox.get(memory.id) ?: return@io null
        stored.title = newTitle
        stored.content = newContent
        stored.contentType = newContentType
        stored.source = newSource
        stored.credibility = newCredibility
        stored.importance = newImportance
        stored.folderPath = newFolderPath
        stored.updatedAt = Date()
        // A null list keeps the current tags, while an empty one removes them all. Names are
        // trimmed, blanks dropped and duplicates merged, so [" a", "a", ""] gives one tag "a". A
        // tag already stored under that name is reused, so memories share tag objects.
        if (newTags != null) {
            stored.tags.clear()
            newTags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach { name ->
                stored.tags.add(
                    tagBox.query(MemoryTag_.name.equal(name)).build().use { it.findFirst() }
                        ?: MemoryTag(name = name)
                )
            }
        }
        memoryBox.put(stored)
        stored
    }

    /** Deletes the memory with its chunks and the links from or to it. */
    open suspend fun deleteMemory(id: Long): Boolean = io {
        // A missing id returns false before any transaction is opened.
        if (!memoryBox.contains(id)) return@io false
        // Chunks, links in either direction and the memory are removed in one transaction, so no
        // link or chunk is left pointing at a removed memory.
        store.runInTx {
            chunkBox.query(DocumentChunk_.memoryId.equal(id)).build().use { it.remove() }
            linkBox.query(MemoryLink_.sourceId.equal(id).or(MemoryLink_.targetId.equal(id))).build().use { it.remove() }
            memoryBox.remove(id)
        }
        true
    }

    /** Like [deleteMemory], and also removes the document's chunk index file. */
    open suspend fun deleteMemoryAndIndex(id: Long): Boolean {
        // The index path is read before deletion because the memory cannot be read afterwards; the
        // file is removed only if the database delete succeeded.
        val indexPath = findMemoryById(id)?.chunkIndexFilePath
        val deleted = deleteMemory(id)
        if (deleted && !indexPath.isNullOrBlank()) io { File(indexPath).delete() }
        return deleted
    }

    /** Deletes every memory with one of the uuids; false when any of them could not be deleted. */
    open suspend fun deleteMemoriesByUuids(uuids: Set<String>): Boolean {
        // Keeps going after a failure; an unknown uuid also makes the result false.
        var all = true
        uuids.forEach { uuid ->
            val memory = findMemoryByUuid(uuid)
            if (memory == null || !deleteMemoryAndIndex(memory.id)) all = false
        }
        return all
    }

    /** Chunks of a document memory in chunk order. */
    open suspend fun getChunksForMemory(memoryId: Long): List<DocumentChunk> = io {
        chunkBox.query(DocumentChunk_.memoryId.equal(memoryId)).order(DocumentChunk_.chunkIndex).build().use { it.find() }
    }

    /** Stores the document's text as chunks in order (replacing any it had). */
    open suspend fun saveDocumentChunks(memoryId: Long, contents: List<String>): Unit = io {
        // Old chunks are removed and new ones written in one transaction. chunkIndex is the list
        // position from 0, and an empty list just clears the document's chunks.
        store.runInTx {
            chunkBox.query(DocumentChunk_.memoryId.equal(memoryId)).build().use { it.remove() }
            chunkBox.put(contents.mapIndexed { index, text ->
                DocumentChunk(content = text, chunkIndex = index).also { it.memory.targetId = memoryId }
            })
        }
    }

    /** Replaces one chunk's text; its old embedding no longer fits and is dropped. */
    suspend fun updateChunk(chunk: DocumentChunk, content: String) {
        chunk.content = content
        // A chunk with no embedding is skipped by getSemanticChunkCandidatesFromIndex until a new
        // one is stored.
        chunk.embedding = null
        saveChunk(chunk)
    }

    open suspend fun saveChunk(chunk: DocumentChunk) {
        io { chunkBox.put(chunk) }
    }

    /**
     * Saves [content] as a document memory titled [title] in [folderPath]: the memory keeps the
     * start of the text, the chunks of about [chunkSize] characters keep all of it.
     */
    suspend fun importDocument(title: String, documentPath: String, content: String, folderPath: String?, chunkSize: Int = 1000): Memory {
        val memory = Memory(
            title = title,
            content = content.take(200),
            source = "document_import",
            documentPath = documentPath,
            isDocumentNode = true,
            folderPath = folderPath
        )
        // The memory is saved first so its id exists before chunks are tied to it.
        memory.id = saveMemory(memory)
        saveDocumentChunks(memory.id, splitIntoChunks(content, chunkSize))
        return memory
    }

    /** Splits text into pieces of at most [size] characters, at paragraph breaks where it can. */
    fun splitIntoChunks(content: String, size: Int): List<String> {
        val chunks = mutableListOf<String>()
        val current = StringBuilder()
        // Paragraphs are split at blank lines (whitespace-only lines included), trimmed and
        // emptied ones dropped. Each is cut into pieces of at most size characters (chunked throws
        // when size is not positive). Pieces are packed with "\n\n", and the current chunk is
        // flushed when adding the piece plus 2 would pass size. With size 10 and paragraphs
        // "abcd", "efgh", "ijklmnopqrst" the result is "abcd\n\nefgh" (exactly 10), "ijklmnopqr",
        // "st".
        content.split(Regex("\\n\\s*\\n")).map { it.trim() }.filter { it.isNotEmpty() }.forEach { paragraph ->
            paragraph.chunked(size).forEach { piece ->
                if (current.isNotEmpty() && current.length + piece.length + 2 > size) {
                    chunks += current.toString()
                    current.clear()
                }
                if (current.isNotEmpty()) current.append("\n\n")
                current.append(piece)
            }
        }
        if (current.isNotEmpty()) chunks += current.toString()
        return chunks
    }

    // ---- links ----

    /** Every link of this memory space. */
    open suspend fun getAllLinks(): List<MemoryLink> = io { linkBox.all }

    protected open suspend fun getLink(linkId: Long): MemoryLink? = io { linkBox.get(linkId) }

    protected open suspend fun putLink(link: MemoryLink): Long = io { linkBox.put(link) }

    /** Links [sourceId] to [targetId]; null when either memory is missing or both are the same. */
    suspend fun linkMemories(sourceId: Long, targetId: Long, type: String, weight: Float, description: String): MemoryLink? {
        // Does not check for an existing link with the same ends; the importer filters those
        // itself.
        if (sourceId == targetId) return null
        val source = findMemoryById(sourceId) ?: return null
        val target = findMemoryById(targetId) ?: return null
        val link = MemoryLink(type = type, weight = weight, description = description)
        link.source.target = source
        link.target.target = target
        link.id = putLink(link)
        return link
    }

    /** Changes a link's type, weight and description; false when it no longer exists. */
    suspend fun updateLink(linkId: Long, type: String, weight: Float, description: String): Boolean {
        // The link's ends stay as they are; only its descriptive fields change.
        val link = getLink(linkId) ?: return false
        link.type = type
        link.weight = weight
        link.description = description
        putLink(link)
        return true
    }

    open suspend fun deleteLink(linkId: Long): Boolean = io { linkBox.remove(linkId) }

    /** Memories (optionally only [memories]) as nodes and the links between them as edges. */
    suspend fun getMemoryGraph(memories: List<Memory>? = null): Graph {
        val shown = memories ?: getAllMemories()
        val byId = shown.associateBy { it.id }
        val nodes = shown.map { memory ->
            Node(
                id = memory.id.toString(),
                label = memory.title.ifBlank { memory.content.take(20) },
                color = if (memory.isDocumentNode) Color(0xFF26A69A) else Color(0xFF5C6BC0),
                isDocument = memory.isDocumentNode,
                folderPath = memory.folderPath
            )
        }
        // A link is kept only when both ends are among the shown memories, so a filtered graph has
        // no edges leading out of it.
        val edges = getAllLinks().mapNotNull { link ->
            val source = byId[link.source.targetId] ?: return@mapNotNull null
            val target = byId[link.target.targetId] ?: return@mapNotNull null
            Edge(
                id = link.id,
                sourceId = source.id.toString(),
                targetId = target.id.toString(),
                label = link.type,
                weight = link.weight,
                description = link.description,
                isCrossFolderLink = source.folderPath != target.folderPath
            )
        }
        return Graph(nodes, edges)
    }

    // ---- folders ----

    open suspend fun getAllFolderPaths(): List<String> {
        // Blank folder paths on memories are ignored. The result is the sorted union with the
        // created folders.
        val fromMemories = getAllMemories().mapNotNull { it.folderPath?.takeIf { p -> p.isNotBlank() } }
        return (fromMemories + storedFolders()).distinct().sorted()
    }

    /** Creates an (empty) folder; false when the path is blank or the folder exists. */
    open suspend fun createFolder(path: String): Boolean {
        // The path is normalized first, so " a//b/ " is checked and stored as "a/b".
        val clean = normalizeFolderPath(path) ?: return false
        if (clean in getAllFolderPaths()) return false
        folderPrefs.edit().putStringSet(FOLDERS_KEY, storedFolders() + clean).apply()
        return true
    }

    /** Renames the folder and its sub-folders, moving their memories. */
    open suspend fun renameFolder(oldPath: String, newPath: String): Boolean {
        val from = normalizeFolderPath(oldPath) ?: return false
        val to = normalizeFolderPath(newPath) ?: return false
        if (from == to) return true
        // Maps a path inside the renamed folder to its new place and returns null otherwise. The
        // "/" check keeps "ab" out of a rename of "a", while "a/b" becomes "x/b" when renaming "a"
        // to "x".
        fun moved(path: String?): String? = when {
            path == from -> to
            path != null && path.startsWith("$from/") -> to + path.removePrefix(from)
            else -> null
        }
        val affected = getAllMemories().filter { moved(it.folderPath) != null }
        val folders = storedFolders()
        // Returns false when neither memories nor created folders fall under the old path.
        if (affected.isEmpty() && folders.none { moved(it) != null }) return false
        io {
            // Folder paths are changed in memory and written in one bulk put, bypassing
            // saveMemory, so updatedAt is not changed.
            affected.forEach { it.folderPath = moved(it.folderPath) }
            memoryBox.put(affected)
        }
        folderPrefs.edit().putStringSet(FOLDERS_KEY, folders.map { moved(it) ?: it }.toSet()).apply()
        return true
    }

    /** Forgets the folder and its sub-folders (their memories are deleted separately). */
    open suspend fun deleteFolder(path: String) {
        val clean = normalizeFolderPath(path) ?: return
        // Only the created-folder set changes. Memories keep their folderPath, so a folder that
        // still holds memories still appears in getAllFolderPaths.
        folderPrefs.edit().putStringSet(FOLDERS_KEY, storedFolders().filterNot { it == clean || it.startsWith("$clean/") }.toSet()).apply()
    }

    /**
     * The returned set is never changed in place; every writer builds a new set.
     */
    private fun storedFolders(): Set<String> = folderPrefs.getStringSet(FOLDERS_KEY, emptySet()).orEmpty()

    /**
     * Empty segments are dropped; a path made only of slashes and spaces gives null.
     */
    private fun normalizeFolderPath(path: String): String? =
        path.split('/').map { it.trim() }.filter { it.isNotEmpty() }.joinToString("/").ifEmpty { null }

    // ---- search ----

    /**
     * Searches memories by keywords (title, content and tags, ranked by RRF); "*" or a blank query lists all.
     * [folderPath] limits the search to that folder and its sub-folders.
     */
    open suspend fun searchMemories(query: String, folderPath: String? = null, threshold: Float = 0.0f): List<Memory> {
        // A null folderPath searches everything; otherwise the folder and any path under
        // "folder/".
        val scope = getAllMemories().filter { memory ->
            folderPath == null || memory.folderPath == folderPath || memory.folderPath?.startsWith("$folderPath/") == true
        }
        // Listing mode returns the whole scope newest first and ignores threshold.
        if (query.isBlank() || query.trim() == "*") return scope.sortedByDescending { it.updatedAt }
        val queries = splitSearchKeywords(query)
        // A query made only of separators or "*" finds nothing.
        if (queries.isEmpty()) return emptyList()
        val tokens = buildLexicalQueryTokens(query, queries)
        val config = searchSettingsPreferences.load()
        val weights = resolveSearchWeights(
            config.scoreMode, config.keywordWeight, config.tagWeight, config.vectorWeight, config.edgeWeight, queries.size
        )
        // One sum per memory id, added to by both ranked lists below.
        val scores = linkedMapOf<Long, Double>()
        // Memories are ranked by how many tokens their title or content contains; the sort is
        // stable, so ties keep scope order. With 2 tokens and keyword weight 1, a memory matching
        // both at rank 1 gets 1/61 ≈ 0.0164, and one matching one at rank 2 gets 1/62 × 0.75 ≈
        // 0.0121.
        scope.map { memory ->
            memory to tokens.count { textMatchesLexicalToken(memory.title + "\n" + memory.content, it) }
        }.filter { it.second > 0 }.sortedByDescending { it.second }.forEachIndexed { index, (memory, matches) ->
            scores[memory.id] = (scores[memory.id] ?: 0.0) +
                computeRrfBaseScore(index + 1) * weights.effectiveKeywordWeight * computeKeywordCoverageMultiplier(matches, tokens.size)
        }
        // The tag list ranks memories by how many of their tags contain any token; it adds RRF
        // score times the tag weight, with no coverage factor.
        scope.map { memory -> memory to memory.tags.count { tag -> tokens.any { textMatchesLexicalToken(tag.name, it) } } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.forEachIndexed { index, (memory, _) ->
                scores[memory.id] = (scores[memory.id] ?: 0.0) + computeRrfBaseScore(index + 1) * weights.effectiveTagWeight
            }
        val byId = scope.associateBy { it.id }
        // threshold is compared with these fused sums, which at weight 1 stay around 1/61 per
        // list.
        return scores.entries.filter { it.value >= threshold }.sortedByDescending { it.value }.mapNotNull { byId[it.key] }
    }

    /**
     * Separators are whitespace, commas, semicolons and pipes, ASCII or full-width, plus the
     * ideographic comma. "*" is never a keyword.
     */
    fun splitSearchKeywords(query: String): List<String> =
        query.split(KEYWORD_SEPARATORS).map { it.trim() }.filter { it.isNotEmpty() && it != "*" }.distinct()

    /** Lower-cased keywords, plus the whole query when it has several keywords. */
    fun buildLexicalQueryTokens(query: String, queries: List<String>): List<String> {
        // "Red, Apple" gives keywords ["Red", "Apple"] and tokens ["red, apple", "red", "apple"].
        // The whole query, separators included, goes first and matches only that exact text.
        val tokens = queries.map { it.lowercase() }.toMutableList()
        val whole = query.trim().lowercase()
        if (queries.size > 1 && whole.isNotEmpty()) tokens.add(0, whole)
        return tokens.distinct()
    }

    fun textMatchesLexicalToken(text: String, token: String): Boolean = text.contains(token, ignoreCase = true)

    data class SearchWeights(
        val scoreMode: MemoryScoreMode,
        val effectiveKeywordWeight: Double,
        val effectiveTagWeight: Double,
        val effectiveSemanticWeight: Double,
        val effectiveEdgeWeight: Double,
        val semanticKeywordNormFactor: Double
    )

    /**
     * Weights after the score mode: keyword-first halves the semantic weight, semantic-first halves
     * the keyword weight. Semantic scores are scaled down as the query has more keywords.
     */
    fun resolveSearchWeights(
        scoreMode: MemoryScoreMode,
        keywordWeight: Float,
        tagWeight: Float,
        vectorWeight: Float,
        edgeWeight: Float,
        queryKeywordCount: Int
    ): SearchWeights {
        // Negative weights count as 0. The norm factor is 1/√count, so 4 keywords give 0.5, and a
        // count of 0 is treated as 1.
        val keyword = keywordWeight.coerceAtLeast(0f).toDouble()
        val vector = vectorWeight.coerceAtLeast(0f).toDouble()
        return SearchWeights(
            scoreMode = scoreMode,
            effectiveKeywordWeight = if (scoreMode == MemoryScoreMode.SEMANTIC_FIRST) keyword / 2 else keyword,
            effectiveTagWeight = tagWeight.coerceAtLeast(0f).toDouble(),
            effectiveSemanticWeight = if (scoreMode == MemoryScoreMode.KEYWORD_FIRST) vector / 2 else vector,
            effectiveEdgeWeight = edgeWeight.coerceAtLeast(0f).toDouble(),
            semanticKeywordNormFactor = 1.0 / sqrt(queryKeywordCount.coerceAtLeast(1).toDouble())
        )
    }

    /** Reciprocal-rank-fusion score of a 1-based rank. */
    fun computeRrfBaseScore(rank: Int): Double = 1.0 / (RRF_K + rank.coerceAtLeast(1))

    /** 1.0 when every token matched, down to 0.5 when few did. */
    fun computeKeywordCoverageMultiplier(matches: Int, tokenCount: Int): Double =
        if (tokenCount <= 0) 1.0 else 0.5 + 0.5 * (matches.coerceIn(0, tokenCount).toDouble() / tokenCount)

    /**
     * Similarity is clamped to 0..1, so it scales the score by 1 to 2. Rank 1, rankWeight 1,
     * semantic weight 1, norm 1 and similarity 0.8 give 1.8/61 ≈ 0.0295.
     */
    fun computeSemanticWeightedScore(rank: Int, rankWeight: Float, similarity: Float, weights: SearchWeights): Double =
        computeRrfBaseScore(rank) * rankWeight * weights.effectiveSemanticWeight *
            weights.semanticKeywordNormFactor * (1.0 + similarity.coerceIn(0f, 1f))

    /** Embedding of [text] from the configured endpoint (OpenAI embeddings format); null on failure. */
    open suspend fun generateEmbedding(text: String, config: CloudEmbeddingConfig): FloatArray? = io {
        // Network, HTTP and JSON failures all end as null through runCatching.
        runCatching {
            val body = buildJsonObject {
                put("model", config.model)
                put("input", text)
            }.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(config.endpoint).post(body).apply {
                // The Authorization header is sent only when an API key is set.
                if (config.apiKey.isNotBlank()) addHeader("Authorization", "Bearer ${config.apiKey}")
            }.build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val root = Json.parseToJsonElement(response.body?.string().orEmpty()).jsonObject
                // Only the first entry of "data" is used; a missing field anywhere on the path
                // gives null.
                val vector = (root["data"] as? JsonArray)?.firstOrNull()?.jsonObject?.get("embedding")?.jsonArray
                vector?.map { it.jsonPrimitive.float }?.toFloatArray()
            }
        }.getOrNull()
    }

    /** Chunks of the document with a stored embedding, with their cosine similarity (> 0) to [vector]. */
    open suspend fun getSemanticChunkCandidatesFromIndex(memory: Memory, vector: FloatArray): List<Pair<DocumentChunk, Double>> =
        getChunksForMemory(memory.id).mapNotNull { chunk ->
            val stored = chunk.embedding?.toEmbeddingVector() ?: return@mapNotNull null
            // Vectors of different length score 0 in cosine, so such chunks are dropped along with
            // non-positive matches.
            val similarity = cosine(stored, vector)
            if (similarity > 0.0) chunk to similarity else null
        }

    private fun cosine(a: FloatArray, b: FloatArray): Double {
        // Mismatched or empty vectors, and a zero-length vector, score 0 instead of dividing by
        // zero.
        if (a.size != b.size || a.isEmpty()) return 0.0
        var dot = 0.0; var na = 0.0; var nb = 0.0
        for (i in a.indices) { dot += a[i] * b[i]; na += a[i] * a[i]; nb += b[i] * b[i] }
        return if (na == 0.0 || nb == 0.0) 0.0 else dot / (sqrt(na) * sqrt(nb))
    }

    /**
     * Runs blocking store and network work on Dispatchers.IO.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    companion object {
        private const val FOLDERS_KEY = "folders"
        /**
         * The constant in RRF scoring: rank 1 scores 1/61, and later ranks fall off slowly.
         */
        private const val RRF_K = 60.0
        private val KEYWORD_SEPARATORS = Regex("[\\s,，、;；|]+")
        /**
         * One client is shared by all repositories; the 30-second limit covers the whole call,
         * including reading the body.
         */
        private val httpClient = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()
    }
}

/** Search weights and the cloud embedding settings of one memory space. */
class MemorySearchSettingsPreferences(context: Context, profileId: String) {
    /**
     * Settings are kept per profile, like the store and the folder set.
     */
    private val prefs = context.getSharedPreferences("memory_search_settings_$profileId", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A missing or undecodable value falls back to the default config; unknown keys are ignored.
     */
    fun load(): MemorySearchConfig =
        prefs.getString("search_config", null)
            ?.let { runCatching { json.decodeFromString(MemorySearchConfig.serializer(), it) }.getOrNull() }
            ?: MemorySearchConfig()

    fun save(config: MemorySearchConfig) {
        prefs.edit().putString("search_config", json.encodeToString(MemorySearchConfig.serializer(), config)).apply()
    }

    fun loadCloudEmbedding(): CloudEmbeddingConfig =
        prefs.getString("cloud_embedding", null)
            ?.let { runCatching { json.decodeFromString(CloudEmbeddingConfig.serializer(), it) }.getOrNull() }
            ?: CloudEmbeddingConfig()

    fun saveCloudEmbedding(config: CloudEmbeddingConfig) {
        prefs.edit().putString("cloud_embedding", json.encodeToString(CloudEmbeddingConfig.serializer(), config)).apply()
    }
}
