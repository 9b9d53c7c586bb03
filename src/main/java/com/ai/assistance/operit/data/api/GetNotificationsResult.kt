/*
 * Fetches one page of market v2 notifications with an authenticated GET, passing limit and offset
 * as query parameters. It returns the decoded items list inside a Result that captures any thrown
 * error. The flow matches the entry-detail call: a URL from BASE_URL, a bearer token from
 * ensureMarketSession, and a blocking call on dynamicClient with request and response logging,
 * followed by JSON decoding.
 */
package com.ai.assistance.operit.data.api

import android.os.SystemClock
import com.ai.assistance.operit.util.AppLogger
import java.util.Locale
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun MarketStatsApiService.getNotificationsResult(limit: Int, offset: Int): Result<List<MarketV2Notification>> {
    return runCatching {
        val path = listOf("market", "v2", "notifications")
        // The values are not range-checked: limit=20 and offset=40 become ?limit=20&offset=40, in
        // that order because mapOf keeps insertion order.
        val query = mapOf(
            "limit" to limit.toString(),
            "offset" to offset.toString()
        )
        val context = "getNotifications limit=$limit offset=$offset"
        val urlBuilder = MarketStatsApiService.BASE_URL.newBuilder()
        for (segment in path) {
            urlBuilder.addPathSegment(segment)
        }
        for ((key, value) in query) {
            urlBuilder.addQueryParameter(key, value)
        }
        val url = urlBuilder.build()
        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Operit-Market-V2")
        // A failure while obtaining the session token ends the call here as a failed Result.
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
        client.newCall(requestBuilder.build()).execute().use { response ->
            AppLogger.d(
                "MarketStatsApiService",
                "HTTP RESP $context code=${response.code} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms url=$url"
            )
            // A missing body becomes an empty string, so a successful response without a body
            // fails at decoding.
            val body = response.body?.string() ?: ""
            // Redirect (3xx) responses are not treated as errors
            if (!response.isSuccessful && (response.code < 300 || response.code >= 400)) {
                error(buildHttpErrorMessage(response, body))
            }
            json.decodeFromString(MarketV2NotificationsResponse.serializer(), body).items
        }
    }
}
