package com.ai.assistance.operit.ui.features.settings.screens

/**
 * Key function that ignores its argument and returns null for every item.
 */
internal object VoiceItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
