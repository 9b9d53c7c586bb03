/*
 * Tests MemoryRepository.searchChunksInDocument on a subclass that overrides findMemoryById and
 * getChunksForMemory to serve one Memory and its chunks from memory. The keyword test ranks four
 * fixed chunks by how many query terms they contain. The cloud test starts a local HttpServer that
 * answers every embedding request with the vector [1, 0]. Only chunk 4 is stored with that vector
 * while the other chunks hold [0, 1], so chunk 4 is the one semantic match.
 */
package com.ai.assistance.operit.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.CloudEmbeddingConfig
import com.ai.assistance.operit.data.model.DocumentChunk
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.model.toEmbeddingBytes
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Memory search logic without the ObjectBox native store (no Linux arm64 library is served):
 * the store reads are replaced by an in-memory document.
 */
@RunWith(RobolectricTestRunner::class)
class MemoryRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private class InMemoryRepository(context: Context, val doc: Memory, val chunks: List<DocumentChunk>) :
        MemoryRepository(context, "test") {
        override suspend fun findMemoryById(id: Long) = doc.takeIf { it.id == id }
        // Returns every chunk when the requested id is the document's id, otherwise an empty list.
        override suspend fun getChunksForMemory(memoryId: Long) = chunks.filter { memoryId == doc.id }
    }

    /**
     * A null vector leaves the embedding null; otherwise the floats are turned into bytes with
     * toEmbeddingBytes.
     */
    private fun chunk(id: Long, index: Int, text: String, vector: FloatArray? = null) =
        DocumentChunk(id = id, content = text, chunkIndex = index, embedding = vector?.toEmbeddingBytes())

    private val chunks = listOf(
        chunk(1, 0, "apple pie recipe", floatArrayOf(0f, 1f)),
        chunk(2, 1, "banana bread", floatArrayOf(0f, 1f)),
        chunk(3, 2, "apple and banana salad", floatArrayOf(0f, 1f)),
        chunk(4, 3, "fruit dessert ideas", floatArrayOf(1f, 0f))
    )

    // Keyword RRF ranking inside one document.
    @Test
    fun ranksChunksByKeywordCoverage() = runTest {
        val repo = InMemoryRepository(context, Memory(id = 7, isDocumentNode = true), chunks)
        // Chunk 3 contains both terms and ranks first; chunk 1 takes the second slot ahead of
        // chunk 2.
        assertEquals(listOf(3L, 1L), repo.searchChunksInDocument(7, "apple banana", limit = 2).map { it.id })
        // A blank query returns chunks in chunkIndex order, up to the limit.
        assertEquals(listOf(0, 1, 2), repo.searchChunksInDocument(7, "  ", limit = 3).map { it.chunkIndex })
        // A term that no chunk contains gives an empty result.
        assertEquals(emptyList<Long>(), repo.searchChunksInDocument(7, "cherry").map { it.id })
        // Not a document node, or not found: nothing.
        val plain = InMemoryRepository(context, Memory(id = 8), chunks)
        // The same chunks under a Memory that is not a document node give no results; neither does
        // an unknown id.
        assertEquals(emptyList<Long>(), plain.searchChunksInDocument(8, "apple").map { it.id })
        assertEquals(emptyList<Long>(), repo.searchChunksInDocument(99, "apple").map { it.id })
    }

    // The cloud embedding (a local server here) adds semantic matches without keywords.
    @Test
    fun cloudEmbeddingAddsSemanticMatches() = runTest {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Every request to this path gets the same 200 response with one embedding, [1.0, 0.0].
        server.createContext("/v1/embeddings") { exchange ->
            val body = """{"data":[{"embedding":[1.0,0.0]}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val repo = InMemoryRepository(context, Memory(id = 7, isDocumentNode = true), chunks)
            // An enabled cloud config pointing at the local server's random port, with an empty
            // key and model "m".
            repo.searchSettingsPreferences.saveCloudEmbedding(
                CloudEmbeddingConfig(true, "http://localhost:${server.address.port}/v1/embeddings", "", "m")
            )
            // "dessert" also matches chunk 4 by keyword, so only the first result is checked.
            assertEquals(listOf(4L), repo.searchChunksInDocument(7, "dessert sweets", limit = 3).map { it.id }.take(1))
            // "sweets" is in no chunk, so chunk 4 is found through the embedding alone: its stored
            // [1, 0] equals the server's reply, while the other chunks hold [0, 1].
            assertEquals(listOf(4L), repo.searchChunksInDocument(7, "sweets", limit = 3).map { it.id })
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            server.stop(0)
        }
    }
}
