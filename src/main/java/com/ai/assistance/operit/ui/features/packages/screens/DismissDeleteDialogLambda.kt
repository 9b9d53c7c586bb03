/*
 * Dismisses the delete dialog as a no-argument callback by setting its shared state to null,
 * removing nothing.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.api.GitHubIssue

internal class DismissDeleteDialogLambda(
    private val showDeleteDialogState: MutableState<GitHubIssue?>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialogState.value = null
    }
}
