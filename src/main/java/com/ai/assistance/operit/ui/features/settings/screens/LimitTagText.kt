/*
 * Stores an edit to the new-tag text only if it has at most 10 characters; longer input leaves the
 * old text in place.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class LimitTagText(
    private val newTagText: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        if (it.length <= 10) {
            newTagText.value = it
        }
    }
}
