package com.ai.assistance.operit.ui.features.settings.screens

// Returns null for every item.
object DefaultItemKey : Function1<Any?, Nothing?> {
    /**
     * The argument is ignored, so any item, including null, is accepted.
     */
    override fun invoke(it: Any?): Nothing? = null
}
