/*
 * Updates a market entry by sending the request as JSON in a PATCH to market/v2/entries/{entryId},
 * authorized with a bearer token from ensureMarketSession. The blocking call runs on the IO
 * dispatcher. Any exception, including a session failure, a network error or a bad status, becomes
 * a failed Result. A successful body is decoded as a publish response, and item is preferred over
 * entry.
 */
package com.ai.assistance.operit.data.api

import android.os.SystemClock
import com.ai.assistance.operit.util.AppLogger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun MarketStatsApiService.updateEntry(
    entryId: String,
    request: MarketV2EntryUpdateRequest
): Result<MarketV2Entry> = withContext(Dispatchers.IO) {
    runCatching {
        val method = "PATCH"
        val pathSegments = listOf("market", "v2", "entries", entryId)
        val bodyJson: String? = json.encodeToString(MarketV2EntryUpdateRequest.serializer(), request)
        val debugLabel = "updateEntry entryId=$entryId"
        val queryParams = emptyMap<String, String>()

        val urlBuilder = MarketStatsApiService.BASE_URL.newBuilder()
        pathSegments.forEach { urlBuilder.addPathSegment(it) }
        queryParams.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
        val url = urlBuilder.build()

        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Operit-Market-V2")
        // The session token is fetched before any network call, so if obtaining it throws, nothing
        // is sent.
        requestBuilder.addHeader("Authorization", "Bearer ${ensureMarketSession()}")

        val requestBody = bodyJson?.toRequestBody(MarketStatsApiService.JSON_MEDIA_TYPE)
        when (method.uppercase(Locale.ROOT)) {
            "GET" -> requestBuilder.get()
            "POST" -> requestBuilder.post(
                requestBody ?: ByteArray(0).toRequestBody(MarketStatsApiService.JSON_MEDIA_TYPE)
            )
            "PATCH" -> requestBuilder.patch(
                requestBody ?: ByteArray(0).toRequestBody(MarketStatsApiService.JSON_MEDIA_TYPE)
            )
            "DELETE" -> requestBuilder.delete(requestBody)
            else -> error("Unsupported HTTP method: $method")
        }

        // elapsedRealtime is monotonic, so the logged elapsed time is unaffected by wall-clock
        // changes.
        val startedAt = SystemClock.elapsedRealtime()
        AppLogger.d("MarketStatsApiService", "HTTP $method $debugLabel url=$url")
        // execute blocks the thread, which is why the function switches to Dispatchers.IO; use
        // closes the response afterwards.
        dynamicClient.newCall(requestBuilder.build()).execute().use { response ->
            AppLogger.d(
                "MarketStatsApiService",
                "HTTP RESP $debugLabel code=${response.code} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms url=$url"
            )
            // A missing body becomes an empty string, which fails decoding below and so yields the
            // pending entry; a 204 reply ends this way.
            val responseText = response.body?.string() ?: ""
            // Redirect codes are not treated as failures
            if (!response.isSuccessful && response.code !in 300..399) {
                // For a 404, this throws with the built message, and the outer runCatching turns
                // it into Result.failure.
                error(buildHttpErrorMessage(response, responseText))
            }
            // An unparseable body falls back to a locally built pending entry
            val published = runCatching {
                json.decodeFromString(MarketV2PublishResponse.serializer(), responseText)
            }.getOrNull()
            published?.item ?: published?.entry ?: request.toPendingEntry(entryId)
        }
    }
}
