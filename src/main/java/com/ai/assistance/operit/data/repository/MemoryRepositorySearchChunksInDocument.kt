/*
 * Ranks the chunks of one document memory against a query by summing keyword and semantic scores
 * per chunk id and returning the top results. A missing or non-document memory yields an empty
 * list. A blank query, or one that splits into no keywords, returns the first chunks in the order
 * getChunksForMemory gives them. Otherwise, keyword ranks and per-sub-query semantic ranks are
 * converted to weighted scores and added together. The results are sorted by total score, then by
 * chunkIndex. Tag and edge weights are resolved and logged but never applied to chunks.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.DocumentChunk
import com.ai.assistance.operit.util.AppLogger

/**
 * 在单个文档块中搜索匹配项
 * 返回按加权得分排序的块列表
 */
suspend fun MemoryRepository.searchChunksInDocument(memoryId: Long, query: String, limit: Int = 3): List<DocumentChunk> {
    AppLogger.d("MemoryRepo", "--- Starting search in document (Memory ID: $memoryId) for query: '$query' ---")
    val memory = findMemoryById(memoryId) ?: run {
        AppLogger.w("MemoryRepo", "Document with ID $memoryId not found.")
        return emptyList()
    }

    if (!memory.isDocumentNode) {
        return emptyList()
    }

    // Caps results at no fewer than one, so limit=0 or limit=-5 both return at most one chunk.
    val targetCount = limit.coerceAtLeast(1)
    if (query.isBlank()) {
        AppLogger.d("MemoryRepo", "Query is blank, returning up to $targetCount chunks sorted by index.")
        return getChunksForMemory(memoryId).take(targetCount)
    }

    // A non-blank query can still split into no keywords, so the same index-order fallback
    // applies.
    val queries = splitSearchKeywords(query)
    if (queries.isEmpty()) {
        return getChunksForMemory(memoryId).take(targetCount)
    }

    val chunks = getChunksForMemory(memoryId)
    if (chunks.isEmpty()) {
        return emptyList()
    }

    val searchConfig = searchSettingsPreferences.load()
    val weights = resolveSearchWeights(
        scoreMode = searchConfig.scoreMode,
        keywordWeight = searchConfig.keywordWeight,
        tagWeight = searchConfig.tagWeight,
        vectorWeight = searchConfig.vectorWeight,
        edgeWeight = searchConfig.edgeWeight,
        queryKeywordCount = queries.size
    )
    val effectiveKeywordWeight = weights.effectiveKeywordWeight
    val effectiveTagWeight = weights.effectiveTagWeight
    val effectiveVectorWeight = weights.effectiveSemanticWeight
    // The token list built here is also the denominator for keyword coverage.
    val lexicalTokens = buildLexicalQueryTokens(query, queries)
    // Keyed by chunk id; keyword and semantic contributions for the same chunk are added into one
    // total.
    val matchedWeighted = linkedMapOf<Long, Double>()
    AppLogger.d(
        "MemoryRepo",
        "Document chunk search settings => mode=${weights.scoreMode}, keyword=${"%.2f".format(effectiveKeywordWeight)}, " +
            "tag=${"%.2f".format(effectiveTagWeight)} (ignored for chunks), semantic=${"%.2f".format(effectiveVectorWeight)}, " +
            "semanticNorm=${"%.4f".format(weights.semanticKeywordNormFactor)}, edge=${"%.2f".format(weights.effectiveEdgeWeight)} (ignored for chunks)"
    )

    // 统计每个块命中的词元数量，只保留至少命中一个的块
    val keywordMatches = chunks
        .mapNotNull { chunk ->
            val matchCount = lexicalTokens.count { token -> textMatchesLexicalToken(chunk.content, token) }
            // matchCount counts distinct tokens found, not occurrences; with three tokens and two
            // present, it is 2.
            if (matchCount > 0) chunk to matchCount else null
        }
        .sortedWith(
            compareByDescending<Pair<DocumentChunk, Int>> { it.second }
                .thenBy { it.first.chunkIndex }
        )
    if (keywordMatches.isNotEmpty()) {
        AppLogger.d("MemoryRepo", "Document keyword search: ${keywordMatches.size} chunk matches")
    }

    if (effectiveKeywordWeight > 0.0) {
        // Rank is 1-based over the sorted list, so the chunk with the most tokens gets
        // computeRrfBaseScore(1). Among equal counts, the lower chunkIndex ranks first.
        keywordMatches.forEachIndexed { index, (chunk, matchCount) ->
            val score = computeRrfBaseScore(index + 1) * effectiveKeywordWeight *
                computeKeywordCoverageMultiplier(matchCount, lexicalTokens.size)
            matchedWeighted[chunk.id] = (matchedWeighted[chunk.id] ?: 0.0) + score
        }
    }

    val semanticConfig = searchSettingsPreferences.loadCloudEmbedding()
    // Each sub-query is embedded and ranked separately, so a chunk matching several sub-queries
    // collects several semantic scores.
    if (effectiveVectorWeight > 0f && semanticConfig.isReady()) {
        queries.forEach { subQuery ->
            val queryVector = generateEmbedding(subQuery, semanticConfig)
            if (queryVector == null) {
                AppLogger.w("MemoryRepo", "Failed to generate chunk embedding query for: '$subQuery'")
                // A failed embedding skips only this sub-query; the others still contribute.
                return@forEach
            }

            val matchedChunks =
                getSemanticChunkCandidatesFromIndex(memory, queryVector)
                    .sortedByDescending { it.second }
            if (matchedChunks.isNotEmpty()) {
                AppLogger.d(
                    "MemoryRepo",
                    "Document semantic search for '$subQuery': ${matchedChunks.size} indexed chunk matches"
                )
            } else {
                AppLogger.d("MemoryRepo", "Document semantic search for '$subQuery': no indexed chunk matches")
            }
            // Candidates are ranked by similarity, highest first, and rank 1 is the closest chunk.
            matchedChunks.forEachIndexed { index, (chunk, similarity) ->
                val weightedScore =
                    computeSemanticWeightedScore(
                        index + 1,
                        1.0f,
                        similarity.toFloat(),
                        weights
                    )
                matchedWeighted[chunk.id] = (matchedWeighted[chunk.id] ?: 0.0) + weightedScore
            }
        }
    }

    // This happens when no token matched and semantic search was off, unready or found nothing.
    if (matchedWeighted.isEmpty()) {
        AppLogger.d("MemoryRepo", "No matching chunks found after weighted ranking.")
        return emptyList()
    }

    val chunkById = chunks.associateBy { it.id }
    // Equal totals fall back to chunkIndex. Index candidates whose id is missing from this
    // memory's chunks sort last and are then dropped by mapNotNull.
    val ranked = matchedWeighted.entries
        .sortedWith(
            compareByDescending<Map.Entry<Long, Double>> { it.value }
                .thenBy { chunkById[it.key]?.chunkIndex ?: Int.MAX_VALUE }
        )
        .mapNotNull { chunkById[it.key] }

    val finalResults = ranked.take(targetCount)
    AppLogger.d("MemoryRepo", "Weighted document chunk results count: ${finalResults.size}. Limit=$targetCount.")

    AppLogger.d("MemoryRepo", "--- Search in document finished ---")
    return finalResults
}
