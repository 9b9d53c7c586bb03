/*
 * Polls currentChatId every 50 ms until it holds a non-null id, then returns that id.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.delay

private suspend fun waitForChatId(core: ChatServiceCore): String {
    // If no id ever appears, this loop only ends when the coroutine is cancelled during delay.
    while (true) {
        val id = core.currentChatId.value
        if (id != null) {
            return id
        }
        delay(50)
    }
}
