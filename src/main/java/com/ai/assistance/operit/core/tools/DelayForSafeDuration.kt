/*
 * Suspends the calling coroutine for safeDuration milliseconds.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.coroutines.delay

internal suspend fun delayForSafeDuration(safeDuration: Int) {
  delay(safeDuration.toLong())
}
