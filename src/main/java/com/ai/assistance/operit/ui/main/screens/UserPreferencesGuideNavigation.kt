/*
 * Turns the navigation callback into a two-string action that opens the UserPreferencesGuide
 * screen for one profile. Callers must pass the name before the id, because the compiler does not
 * catch swapped strings.
 */
package com.ai.assistance.operit.ui.main.screens

internal class UserPreferencesGuideNavigation(
    private val navigateTo: (Screen) -> Unit
) : (String, String) -> Unit {
    override fun invoke(profileName: String, profileId: String) {
        navigateTo(
            Screen.UserPreferencesGuide(
                profileName = profileName,
                profileId = profileId
            )
        )
    }
}
