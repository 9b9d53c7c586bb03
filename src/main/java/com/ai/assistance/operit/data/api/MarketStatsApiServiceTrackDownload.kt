/*
 * Reports a download of a market asset by sending an unauthenticated GET to the asset's download
 * path and returning only success or failure. trackDownload trims and checks the asset id, then
 * calls requestBody with MarketStatsApiService.NO_REDIRECT_DYNAMIC_CLIENT instead of the default
 * client. requestBody builds the URL, logs the call and its timing, and throws for any status
 * outside 2xx and 3xx. A redirect answer therefore counts as a tracked download, just as a plain
 * success does.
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

internal suspend fun MarketStatsApiService.trackDownload(
    assetId: String,
): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        val id = assetId.trim()
        // A blank or all-space asset id fails here with "Missing v2 asset id", and no request is
        // made.
        check(id.isNotBlank()) { "Missing v2 asset id" }
        requestBody(
            method = "GET",
            pathSegments = listOf("market", "v2", "assets", id, "download"),
            requestLabel = "trackDownload assetId=$id",
            client = MarketStatsApiService.NO_REDIRECT_DYNAMIC_CLIENT,
        ) { response, _ ->
            if (response.code !in 300..399 && !response.isSuccessful) {
                // The thrown IllegalStateException is caught by runCatching and becomes a failed
                // Result.
                error("Download tracking failed")
            }
        }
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
            // addPathSegment encodes each segment, so an id containing a slash stays one segment
            // and cannot change the path.
            pathSegments.forEach { addPathSegment(it) }
            queryParams.forEach { (key, value) -> addQueryParameter(key, value) }
        }.build()

    val requestBuilder =
        Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Operit-Market-V2")

    // trackDownload leaves this false, so no session is requested and no Authorization header is
    // sent.
    if (authenticated) {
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

    // elapsedRealtime is monotonic, so the logged duration is not skewed by wall-clock changes.
    val startedAt = SystemClock.elapsedRealtime()
    AppLogger.d("MarketStatsApiService", "HTTP $method $requestLabel url=$url")

    // use closes the response even when the status check or the handler throws.
    return client.newCall(requestBuilder.build()).execute().use { response ->
        val elapsedMs = SystemClock.elapsedRealtime() - startedAt
        AppLogger.d(
            "MarketStatsApiService",
            "HTTP RESP $requestLabel code=${response.code} elapsed=${elapsedMs}ms url=$url",
        )
        val body = response.body?.string().orEmpty()
        // Redirect responses are not treated as errors
        if (!response.isSuccessful && response.code !in 300..399) {
            throw IllegalStateException(buildHttpErrorMessage(response, body))
        }
        handleResponse(response, body)
    }
}
