/*
 * Downloads one URL into a file as parallel byte ranges while a separate coroutine reports
 * progress. splitRanges splits the total into six requested parts, and each part runs in its own
 * IO async job that adds to the shared downloadedBytes counter. The reporter samples that counter
 * until the finished flag is set.
 */
package com.ai.assistance.operit.data.updates

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend inline fun PatchUpdateInstaller.downloadToFileMultiThread(
    scope: CoroutineScope,
    totalBytes: Long,
    finished: AtomicBoolean,
    downloadedBytes: AtomicLong,
    noinline onEvent: (PatchUpdateInstaller.ProgressEvent) -> Unit,
    label: String,
    url: String,
    out: File
): List<Unit> {
    val reporter = scope.launch(Dispatchers.IO) {
        reportDownloadProgress(
            scope = this,
            finished = finished,
            downloadedBytes = downloadedBytes,
            onEvent = onEvent,
            label = label,
            totalBytes = totalBytes
        )
    }

    return try {
        val desiredParallelism = 6
        val ranges = splitRanges(totalBytes, partCount = desiredParallelism)
        val jobs = ranges.map { (start, end) ->
            scope.async(Dispatchers.IO) {
                downloadToFileMultiThreadRange(
                    url = url,
                    out = out,
                    start = start,
                    end = end,
                    downloadedBytes = downloadedBytes
                )
            }
        }
        // awaitAll rethrows the first range failure, and the finally block still stops the
        // reporter on error.
        jobs.awaitAll()
    } finally {
        // The flag also ends the reporter loop.
        finished.set(true)
        reporter.cancel()
    }
}
