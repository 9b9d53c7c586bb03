package com.ai.assistance.operit.ui.main.components

// Classes in this file:
// - AppContentStringLambda2
internal object AppContentStringLambda2 : (String) -> Unit {
    /**
     * Ignores the string and does nothing, so it works as an empty callback.
     */
    override fun invoke(it: String) {}
}
