package com.ai.assistance.operit.ui.features.assistant.components

/** Default per-item lookup that yields no value. */
internal object VoiceAutoAttachGridNoKey : (Any?) -> Nothing? {
    /**
     * Always returns null; the argument, null included, is ignored.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
