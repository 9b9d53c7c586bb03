/*
 * Collects a string stream only to bump the view model's update trigger once per emission,
 * ignoring the values. Any exception during collection is logged and not rethrown.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel
import com.ai.assistance.operit.util.AppLogger
import com.ai.assistance.operit.util.stream.Stream

private suspend fun collectChatMessagesStream(
    stream: Stream<String>,
    viewModel: FloatingChatWindowModeViewModel
) {
    try {
        stream.collect {
            viewModel.incrementStreamUpdateTrigger()
        }
    } catch (e: Exception) {
        AppLogger.e("FloatingChatWindow", "Stream collection error", e)
    }
}
