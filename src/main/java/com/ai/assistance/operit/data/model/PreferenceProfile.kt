package com.ai.assistance.operit.data.model

/** A legacy user profile (persona fields), kept per id in the user preferences store. */
@kotlinx.serialization.Serializable
data class PreferenceProfile(
    val id: String,
    val name: String,
    val birthDate: Long = 0L,
    val gender: String = "",
    val personality: String = "",
    val identity: String = "",
    val occupation: String = "",
    val aiStyle: String = "",
    val isInitialized: Boolean = false
)
