/*
 * Wraps the workspace file lookup as a suspend callable that is bound to one directory and one
 * Compose query state.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import androidx.compose.runtime.State
import java.io.File

internal class FileSuggestionsLoader(
    private val workspaceDir: File,
    private val searchQuery: State<String>
) {
    /**
     * Reads the query value on each call.
     */
    suspend operator fun invoke(): List<WorkspaceFileSuggestion> =
        loadWorkspaceFileSuggestions(
            workspaceDir = workspaceDir,
            query = searchQuery.value
        )
}
