/*
 * Restores the history limits to two user turns for images and one for media.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.resetHistoryRetentionSettings() {
    set(ApiPreferences.MAX_IMAGE_HISTORY_USER_TURNS, 2)
    set(ApiPreferences.MAX_MEDIA_HISTORY_USER_TURNS, 1)
}
