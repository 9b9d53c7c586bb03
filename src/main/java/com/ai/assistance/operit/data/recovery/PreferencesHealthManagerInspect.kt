/*
 * Runs the locked inspection under the shared operation mutex, so it cannot interleave with
 * repair.
 */
package com.ai.assistance.operit.data.recovery

import android.content.Context
import kotlinx.coroutines.sync.withLock

suspend fun PreferencesHealthManager.inspect(context: Context): PreferencesHealthManager.Report =
    operationMutex.withLock {
        inspectLocked(context)
    }
