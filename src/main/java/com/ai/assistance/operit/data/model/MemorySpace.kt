package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** A memory space: one memory library (ObjectBox store) the user can switch to. */
@Serializable
data class MemorySpace(
    val id: String,
    val name: String,
    val categoryThemeLocked: Boolean = false
)
