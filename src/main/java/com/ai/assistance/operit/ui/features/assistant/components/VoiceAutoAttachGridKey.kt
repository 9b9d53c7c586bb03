package com.ai.assistance.operit.ui.features.assistant.components

import com.ai.assistance.operit.data.preferences.WakeWordPreferences.VoiceAutoAttachItem

/** Maps a grid index to the key of the item at that index. */
internal class VoiceAutoAttachGridKey(
        private val key: (Any) -> Any?,
        private val items: List<VoiceAutoAttachItem>
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; key receives the item, never the index.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
