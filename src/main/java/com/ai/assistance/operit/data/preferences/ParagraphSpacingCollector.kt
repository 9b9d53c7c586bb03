/*
 * Reads the markdown paragraph spacing from each preferences snapshot and forwards it downstream
 * as a Float.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ParagraphSpacingCollector(private val downstream: FlowCollector<Float>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val spacing = value[UserPreferencesManager.AI_MARKDOWN_PARAGRAPH_SPACING]
            ?: 12.0f
        downstream.emit(spacing)
    }
}
