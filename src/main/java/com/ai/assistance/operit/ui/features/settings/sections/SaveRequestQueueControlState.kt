/*
 * Saves the request queue settings through persistRequestQueueControlState. Any error except
 * cancellation becomes a save-failed notification.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveRequestQueueControlState(
    scope: CoroutineScope,
    modelConfigManager: ModelConfigManager,
    config: ModelConfigData,
    showNotification: (String) -> Unit,
    context: Context,
    state: RequestQueueControlState
) {
    try {
        persistRequestQueueControlState(
            modelConfigManager = modelConfigManager,
            config = config,
            state = state
        )
    } catch (e: CancellationException) {
        // Rethrowing lets the calling coroutine stop normally instead of reporting a cancelled
        // save as a failure.
        throw e
    } catch (e: Throwable) {
        // A null message leaves only the failure text followed by a colon and a space.
        showNotification(context.getString(R.string.save_failed) + ": " + (e.message ?: ""))
    }
}
