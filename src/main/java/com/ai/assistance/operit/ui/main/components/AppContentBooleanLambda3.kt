package com.ai.assistance.operit.ui.main.components

// Classes in this file:
// - AppContentBooleanLambda3
internal object AppContentBooleanLambda3 : (Boolean) -> Unit {
    /**
     * Ignores the flag and does nothing, so it works as an empty callback.
     */
    override fun invoke(it: Boolean) {}
}
