/*
 * Callback object that does nothing when invoked and returns Unit.
 */
package com.ai.assistance.operit.ui.features.packages.screens

private object SkillMarketEmptyCallbackThree : () -> Unit {
    override fun invoke() {}
}
