/*
 * Sets or clears the lock flag for one named profile category inside a preferences edit, picking
 * the key by the category string.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setCategoryLocked2(category: String, locked: Boolean) {
    // Matching is exact and case-sensitive, so any other name, such as "Gender", leaves the
    // preferences unchanged.
    when (category) {
        "gender" -> this[UserPreferencesManager.GENDER_LOCKED] = locked
        "birthDate" -> this[UserPreferencesManager.BIRTH_DATE_LOCKED] = locked
        "aiStyle" -> this[UserPreferencesManager.AI_STYLE_LOCKED] = locked
        "personality" -> this[UserPreferencesManager.PERSONALITY_LOCKED] = locked
        "identity" -> this[UserPreferencesManager.IDENTITY_LOCKED] = locked
        "occupation" -> this[UserPreferencesManager.OCCUPATION_LOCKED] = locked
        else -> {}
    }
}
