/*
 * Click action that passes the captured profile's id to onProfileSelected; as a private top-level
 * class it is visible only in this file.
 */
package com.ai.assistance.operit.ui.features.settings.components

import com.ai.assistance.operit.data.model.MemorySpace

private class ProfileSelectedAction(
    private val onProfileSelected: (String) -> Unit,
    private val profile: MemorySpace,
) : () -> Unit {
    override fun invoke() {
        onProfileSelected(profile.id)
    }
}
