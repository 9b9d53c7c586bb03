/*
 * Passes one range download, with its start and end offsets and the shared byte counter, unchanged
 * to downloadRangeToFile.
 */
package com.ai.assistance.operit.data.updates

import java.io.File
import java.util.concurrent.atomic.AtomicLong

internal suspend inline fun PatchUpdateInstaller.downloadToFileMultiThreadRange(
    url: String,
    out: File,
    start: Long,
    end: Long,
    downloadedBytes: AtomicLong,
) {
    downloadRangeToFile(
        url = url,
        out = out,
        start = start,
        end = end,
        downloadedBytes = downloadedBytes
    )
}
