/*
 * Adds the text from the custom-tag dialog as a new tag, then closes the dialog. The category
 * string decides which pair of states changes. The tag goes into both the category's custom-tag
 * set and its selection set, so a new tag shows up already selected.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class AddCustomTag(
    private val newTagText: MutableState<String>,
    private val currentTagCategory: MutableState<String>,
    private val customPersonalityTags: MutableState<Set<String>>,
    private val selectedPersonality: MutableState<Set<String>>,
    private val customIdentityTags: MutableState<Set<String>>,
    private val selectedIdentity: MutableState<Set<String>>,
    private val customAiStyleTags: MutableState<Set<String>>,
    private val selectedAiStyleTags: MutableState<Set<String>>,
    private val showCustomTagDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Empty text adds nothing, but the code still runs the reset below.
        if (newTagText.value.isNotEmpty()) {
            // A category other than these three matches no branch, so no tag is added.
            when (currentTagCategory.value) {
                "personality" -> {
                    // The code builds a new set with + and assigns it back, so Compose sees the
                    // change; adding a tag that is already there leaves the set as it was.
                    customPersonalityTags.value = customPersonalityTags.value + newTagText.value
                    selectedPersonality.value = selectedPersonality.value + newTagText.value
                }
                "identity" -> {
                    customIdentityTags.value = customIdentityTags.value + newTagText.value
                    selectedIdentity.value = selectedIdentity.value + newTagText.value
                }
                "aiStyle" -> {
                    customAiStyleTags.value = customAiStyleTags.value + newTagText.value
                    selectedAiStyleTags.value = selectedAiStyleTags.value + newTagText.value
                }
            }
        }
        // The text is cleared in every case, so the next dialog starts empty.
        newTagText.value = ""
        showCustomTagDialog.value = false
    }
}
