/*
 * Callback object whose invoke does nothing when it is called.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal object CharacterCardsReviewCallback4 : () -> Unit {
    override fun invoke() {
    }
}
