/*
 * Turns each Preferences snapshot into the bubble avatar visibility flag and forwards it to the
 * wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Internal collector for bubble avatar visibility preference */
internal class BubbleShowAvatarCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key reads as true, so the avatar shows until the preference is stored as
        // false.
        val showAvatar = value[UserPreferencesManager.BUBBLE_SHOW_AVATAR] ?: true
        collector.emit(showAvatar)
    }
}
