package com.ai.assistance.operit.ui.features.assistant.components

import com.ai.assistance.operit.data.preferences.WakeWordPreferences.VoiceAutoAttachItem

/** Maps a grid index to the content type of the item at that index. */
internal class VoiceAutoAttachGridContentType(
        private val contentType: (Any) -> Any?,
        private val items: List<VoiceAutoAttachItem>
)  : (Int) -> Any? {
    /**
     * Throws for an index outside items; contentType receives the item, never the index.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
