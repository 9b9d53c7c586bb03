/*
 * Suspends until the raw stream job completes, then returns its string.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import kotlinx.coroutines.Deferred

private suspend fun awaitRawStream(
    rawStreamJob: Deferred<String>
): String {
    return rawStreamJob.await()
}
