/*
 * Writes the isDisabled flag under the DISABLE_LATEX_DESCRIPTION key of the given mutable
 * preferences.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

@Suppress("unused")
internal suspend fun ApiPreferences.saveDisableLatexDescription(
    preferences: MutablePreferences,
    isDisabled: Boolean,
) {
    preferences[ApiPreferences.DISABLE_LATEX_DESCRIPTION] = isDisabled
}
