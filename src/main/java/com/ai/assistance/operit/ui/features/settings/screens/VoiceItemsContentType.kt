/*
 * Turns a per-voice content-type lambda into an index lookup: invoke fetches items[index] and
 * hands it to contentType.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.api.voice.VoiceService

internal class VoiceItemsContentType(
    private val contentType: (item: VoiceService.Voice) -> Any?,
    private val items: List<VoiceService.Voice>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
