/*
 * Reads the reply-notification setting once, taking the first value the preference flow emits.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import kotlinx.coroutines.flow.first

/** 读取是否启用回复通知。 */
suspend fun isReplyNotificationEnabled(
    displayPreferences: DisplayPreferencesManager
): Boolean {
    return displayPreferences.enableReplyNotification.first()
}
