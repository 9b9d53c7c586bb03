/*
 * Wraps a preferences flow so that each collection decodes every Preferences snapshot into
 * CustomEmoji objects through a CustomEmojisMapFlowCollector. The collector receives the
 * preferences instance so it can use its json decoder.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.ai.assistance.operit.data.model.CustomEmoji
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that transforms preferences to list of custom emojis.
 */
internal class CustomEmojisMapFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: CustomEmojiPreferences
) : Flow<List<CustomEmoji>> {
    override suspend fun collect(collector: FlowCollector<List<CustomEmoji>>) {
        upstream.collect(CustomEmojisMapFlowCollector(collector, preferences))
    }
}
