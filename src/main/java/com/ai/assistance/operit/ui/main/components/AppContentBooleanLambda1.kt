package com.ai.assistance.operit.ui.main.components

// Classes in this file:
// - AppContentBooleanLambda1
internal object AppContentBooleanLambda1 : (Boolean) -> Unit {
    /**
     * Ignores the flag and does nothing, so it works as an empty callback.
     */
    override fun invoke(it: Boolean) {}
}
