/*
 * Fetches the detail of one entry under the market v2 "my" path with an authenticated GET. Every
 * failure, including a blank id, an HTTP error or a decoding error, is wrapped in the returned
 * Result. The URL is built from BASE_URL, the bearer token comes from ensureMarketSession, and the
 * call runs synchronously on dynamicClient with its timing logged. The decoded
 * MarketV2EntryResponse yields its item, or else its entry.
 */
package com.ai.assistance.operit.data.api

import android.os.SystemClock
import com.ai.assistance.operit.util.AppLogger
import java.util.Locale
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun MarketStatsApiService.getMyEntryDetailResult(entryId: String): Result<MarketV2Entry> {
    return runCatching {
        val normalizedEntryId = entryId.trim()
        // A whitespace-only id fails here, before any session or network call.
        if (normalizedEntryId.isBlank()) {
            error("Missing entry id")
        }
        val path = listOf(
            "market",
            "v2",
            "my",
            "entries",
            normalizedEntryId,
            "detail"
        )
        val context = "getMyEntryDetail entryId=$normalizedEntryId"
        val urlBuilder = MarketStatsApiService.BASE_URL.newBuilder()
        for (segment in path) {
            // addPathSegment percent-encodes each segment, so an id such as "a/b" stays one
            // segment, sent as "a%2Fb".
            urlBuilder.addPathSegment(segment)
        }
        val url = urlBuilder.build()
        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Operit-Market-V2")
        requestBuilder.addHeader("Authorization", "Bearer ${ensureMarketSession()}")
        val method = "GET"
        when (method.uppercase(Locale.ROOT)) {
            "GET" -> requestBuilder.get()
            "POST" -> requestBuilder.post(ByteArray(0).toRequestBody(MarketStatsApiService.JSON_MEDIA_TYPE))
            "PATCH" -> requestBuilder.patch(ByteArray(0).toRequestBody(MarketStatsApiService.JSON_MEDIA_TYPE))
            "DELETE" -> requestBuilder.delete(null)
            else -> error("Unsupported HTTP method: $method")
        }
        val client = dynamicClient
        val startedAt = SystemClock.elapsedRealtime()
        AppLogger.d("MarketStatsApiService", "HTTP $method $context url=$url")
        // execute blocks the calling thread, and use closes the response even when decoding
        // throws.
        client.newCall(requestBuilder.build()).execute().use { response ->
            AppLogger.d(
                "MarketStatsApiService",
                "HTTP RESP $context code=${response.code} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms url=$url"
            )
            val body = response.body?.string() ?: ""
            // Redirect (3xx) responses are not treated as errors
            if (!response.isSuccessful && (response.code < 300 || response.code >= 400)) {
                error(buildHttpErrorMessage(response, body))
            }
            val decoded = json.decodeFromString(MarketV2EntryResponse.serializer(), body)
            // If both fields are null, the Result is a failure.
            decoded.item ?: decoded.entry ?: error("Entry detail not found")
        }
    }
}
