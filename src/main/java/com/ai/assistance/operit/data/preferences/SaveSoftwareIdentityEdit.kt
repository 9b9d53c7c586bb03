/*
 * Returns a suspend edit lambda that stores the identity string, replacing any earlier value under
 * that key.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveSoftwareIdentityEdit(
    identity: String,
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[UserPreferencesManager.KEY_SOFTWARE_IDENTITY] = identity
}
