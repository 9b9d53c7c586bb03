/*
 * Lists a publisher's entries by downloading the shard file that holds that author, from
 * STATIC_BASE_URL on staticClient without an Authorization header. The shard JSON maps author ids
 * to their entries. The author's list is returned sorted with the highest updatedAt first, all
 * inside a Result.
 */
package com.ai.assistance.operit.data.api

import android.os.SystemClock
import com.ai.assistance.operit.util.AppLogger
import okhttp3.Request

internal suspend fun MarketStatsApiService.getPublisherEntriesResult(authorId: String): Result<List<MarketV2PublisherEntrySummary>> {
    return runCatching {
        val normalizedAuthorId = authorId.trim()
        if (normalizedAuthorId.isBlank()) {
            error("Missing author id")
        }
        // The shard value becomes the file name; for example, shard s gives the path
        // publishers/s.json.
        val shard = marketShard(normalizedAuthorId)
        val path = listOf(
            "market",
            "v2",
            "private",
            "publishers",
            "$shard.json"
        )
        val context = "getPublisherEntries authorId=$normalizedAuthorId shard=$shard"
        val urlBuilder = MarketStatsApiService.STATIC_BASE_URL.newBuilder()
        for (segment in path) {
            urlBuilder.addPathSegment(segment)
        }
        val url = urlBuilder.build()
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("User-Agent", "Operit-Market-V2")
            .build()
        val startedAt = SystemClock.elapsedRealtime()
        AppLogger.d("MarketStatsApiService", "HTTP GET $context url=$url")
        val response = staticClient.newCall(request).execute().use { httpResponse ->
            AppLogger.d(
                "MarketStatsApiService",
                "HTTP RESP $context code=${httpResponse.code} source=${resolveResponseSource(httpResponse)} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms url=$url"
            )
            val body = httpResponse.body?.string() ?: ""
            // Unlike the authenticated calls, this check fails on any non-2xx code, redirects
            // included.
            if (!httpResponse.isSuccessful) {
                error(buildHttpErrorMessage(httpResponse, body))
            }
            json.decodeFromString(MarketV2PublisherShardResponse.serializer(), body)
        }
        // getValue throws when the author is missing from the shard, so that case also becomes a
        // failed Result.
        response.authors.getValue(normalizedAuthorId).entries.sortedByDescending { item -> item.updatedAt }
    }
}
