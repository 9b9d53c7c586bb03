/*
 * Fetches the entries the signed-in user has published, optionally filtered by type, and returns
 * them newest first. getUserPublishedEntries builds an authenticated GET through requestBody,
 * which adds the session token, runs the call and throws on non-2xx, non-3xx codes. It then
 * decodes the MarketV2MyEntriesResponse and sorts the entry list before returning it. Any failure
 * yields a failed Result instead of an exception.
 */
package com.ai.assistance.operit.data.api

import android.os.SystemClock
import com.ai.assistance.operit.util.AppLogger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal suspend fun MarketStatsApiService.getUserPublishedEntries(
    type: String? = null,
): Result<List<MarketV2PublisherEntrySummary>> = withContext(Dispatchers.IO) {
    runCatching {
        val response = requestBody(
            method = "GET",
            pathSegments = listOf("market", "v2", "my", "entries"),
            queryParams = if (type.isNullOrBlank()) {
                // A null or blank type sends no type parameter at all, rather than an empty one.
                emptyMap()
            } else {
                mapOf("type" to type)
            },
            requestLabel = "getUserPublishedEntries type=$type",
            authenticated = true,
        ) { _, responseBody ->
            json.decodeFromString(
                MarketV2MyEntriesResponse.serializer(),
                responseBody,
            )
        }
        // Sorts on updatedAt and falls back to createdAt when it is missing. For example, entries
        // with updatedAt 5 and with only createdAt 7 come out as 7 then 5. Entries where both are
        // null compare lowest and end up last.
        response.entries.entries.sortedByDescending { it.updatedAt ?: it.createdAt }
    }
}

private inline fun <T> MarketStatsApiService.requestBody(
    method: String,
    pathSegments: List<String>,
    queryParams: Map<String, String> = emptyMap(),
    bodyContent: String? = null,
    requestLabel: String,
    client: OkHttpClient = dynamicClient,
    authenticated: Boolean = false,
    handleResponse: (Response, String) -> T,
): T {
    val url =
        MarketStatsApiService.BASE_URL.newBuilder().apply {
            pathSegments.forEach { addPathSegment(it) }
            // Query values are encoded by addQueryParameter, so a type with spaces or symbols is
            // sent intact.
            queryParams.forEach { (key, value) -> addQueryParameter(key, value) }
        }.build()

    val requestBuilder =
        Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Operit-Market-V2")

    if (authenticated) {
        // The session token is fetched before the request is built, so a session failure aborts
        // the call with no HTTP traffic.
        requestBuilder.addHeader("Authorization", "Bearer ${ensureMarketSession()}")
    }

    val mediaType = MarketStatsApiService.JSON_MEDIA_TYPE
    val requestBody = bodyContent?.toRequestBody(mediaType)
    when (method.uppercase(Locale.ROOT)) {
        "GET" -> requestBuilder.get()
        "POST" -> requestBuilder.post(requestBody ?: ByteArray(0).toRequestBody(mediaType))
        "PATCH" -> requestBuilder.patch(requestBody ?: ByteArray(0).toRequestBody(mediaType))
        "DELETE" -> requestBuilder.delete(requestBody)
        else -> error("Unsupported HTTP method: $method")
    }

    val startedAt = SystemClock.elapsedRealtime()
    AppLogger.d("MarketStatsApiService", "HTTP $method $requestLabel url=$url")

    return client.newCall(requestBuilder.build()).execute().use { response ->
        val elapsedMs = SystemClock.elapsedRealtime() - startedAt
        AppLogger.d(
            "MarketStatsApiService",
            "HTTP RESP $requestLabel code=${response.code} elapsed=${elapsedMs}ms url=$url",
        )
        // A null body becomes an empty string. Decoding it in the handler then throws, and the
        // caller sees a failed Result.
        val body = response.body?.string().orEmpty()
        // Redirect responses are not treated as errors
        if (!response.isSuccessful && response.code !in 300..399) {
            // buildHttpErrorMessage receives the body so the server's error text can reach the
            // failure message.
            throw IllegalStateException(buildHttpErrorMessage(response, body))
        }
        handleResponse(response, body)
    }
}
