/*
 * Decodes the JSON profile list stored in preferences into a list of names and emits one list per
 * snapshot. An unset key is treated as an empty JSON array.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ProfileListCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<List<String>>) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val profileListJson = value[UserPreferencesManager.PROFILE_LIST] ?: "[]"
        // The "default" profile is always present and listed first; unparsable data falls back to it alone
        val profileList = try {
            val jsonArr = kotlinx.serialization.json.Json.decodeFromString<List<String>>(profileListJson)
            val mutableJson = jsonArr.toMutableList()
            // For example, stored ["work"] becomes ["default", "work"], and an unset key decodes
            // "[]" and yields ["default"].
            if (!mutableJson.contains("default")) {
                mutableJson.add(0, "default")
            }
            mutableJson
        } catch (e: Exception) {
            listOf("default")
        }
        downstream.emit(profileList)
    }
}
