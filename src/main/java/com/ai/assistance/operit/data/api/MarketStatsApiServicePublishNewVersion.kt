/*
 * Sends a new version of an existing market entry and returns the decoded server reply as a
 * Result. publishNewVersion checks the entry id and serializes the patch, version, repo version
 * and asset into one JSON body. It then hands that body to requestBody, which builds the URL, adds
 * the bearer token, runs the blocking OkHttp call and throws on bad status codes before the
 * decoding lambda runs. Every exception along the way ends up as a failed Result.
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

internal suspend fun MarketStatsApiService.publishNewVersion(
    entryId: String,
    entryPatch: MarketV2NewVersionEntryPatch,
    request: MarketV2PublishRequest,
): Result<MarketV2NewVersionResponse> = withContext(Dispatchers.IO) {
    // runCatching turns the id check, session, HTTP and JSON failures into Result.failure, so none
    // of them propagate to the caller.
    runCatching {
        val id = entryId.trim()
        // An id of only spaces trims to empty and fails here before any session or network work.
        check(id.isNotBlank()) { "Missing entry id" }
        requestBody(
            method = "POST",
            pathSegments = listOf("market", "v2", "entries", id, "versions"),
            bodyContent = json.encodeToString(
                MarketV2NewVersionRequest.serializer(),
                MarketV2NewVersionRequest(
                    entryPatch,
                    request.version,
                    request.repoVersion,
                    request.asset,
                ),
            ),
            requestLabel = "publishNewVersion entryId=$id version=${request.version.version}",
            authenticated = true,
        ) { _, responseBody ->
            json.decodeFromString(MarketV2NewVersionResponse.serializer(), responseBody)
        }
    }
}

/**
 * Blocks the thread on execute(), which is why each caller wraps it in Dispatchers.IO. The lambda
 * gets the response and its fully read body only after the status check passes.
 */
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
            queryParams.forEach { (key, value) -> addQueryParameter(key, value) }
        }.build()

    val requestBuilder =
        Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Operit-Market-V2")

    if (authenticated) {
        requestBuilder.addHeader("Authorization", "Bearer ${ensureMarketSession()}")
    }

    val mediaType = MarketStatsApiService.JSON_MEDIA_TYPE
    val requestBody = bodyContent?.toRequestBody(mediaType)
    // Locale.ROOT makes "post" match "POST" on any device locale. OkHttp requires a body for POST
    // and PATCH, so an empty JSON body is used when bodyContent is null.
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
        val body = response.body?.string().orEmpty()
        // Redirect responses are not treated as errors
        if (!response.isSuccessful && response.code !in 300..399) {
            // For example, a 404 or 500 throws here, while 200 or 302 reaches handleResponse.
            throw IllegalStateException(buildHttpErrorMessage(response, body))
        }
        handleResponse(response, body)
    }
}
