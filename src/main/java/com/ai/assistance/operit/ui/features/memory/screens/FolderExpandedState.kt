package com.ai.assistance.operit.ui.features.memory.screens

import kotlinx.serialization.Serializable

/** Which memory folders are expanded in a folder tree, stored as JSON in the UI preferences. */
@Serializable
data class FolderExpandedState(val expandedPaths: Set<String> = emptySet())
