/*
 * Emits a DownloadProgress event about every 300 ms until the scope is cancelled or the finished
 * flag is set. Speed comes from how much the byte counter changed since the previous sample.
 */
package com.ai.assistance.operit.data.updates

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend inline fun PatchUpdateInstaller.reportDownloadProgress(
    scope: CoroutineScope,
    finished: AtomicBoolean,
    downloadedBytes: AtomicLong,
    noinline onEvent: (PatchUpdateInstaller.ProgressEvent) -> Unit,
    label: String,
    totalBytes: Long
) {
    var lastAt = System.currentTimeMillis()
    var lastBytes = 0L

    while (scope.isActive && !finished.get()) {
        // The wait comes first, so no event is sent at time zero.
        delay(300)
        val now = System.currentTimeMillis()
        val curBytes = downloadedBytes.get()
        // Clamping keeps speed non-negative and avoids dividing by zero; for example, 150000 new
        // bytes over 300 ms gives 500000 bytes per second.
        val deltaBytes = (curBytes - lastBytes).coerceAtLeast(0L)
        val deltaMs = (now - lastAt).coerceAtLeast(1L)
        val bps = (deltaBytes * 1000L) / deltaMs

        onEvent(
            PatchUpdateInstaller.ProgressEvent.DownloadProgress(
                item = label,
                downloadedBytes = curBytes,
                totalBytes = totalBytes,
                speedBytesPerSecond = bps
            )
        )

        lastAt = now
        lastBytes = curBytes
    }
}
