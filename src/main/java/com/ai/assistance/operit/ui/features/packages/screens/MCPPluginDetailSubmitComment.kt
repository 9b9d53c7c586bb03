/*
 * Posts the typed comment through the view model, then closes the dialog and clears the text.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

suspend fun submitComment(
    viewModel: MCPMarketViewModel,
    issue: GitHubIssue,
    commentText: MutableState<String>,
    showCommentDialog: MutableState<Boolean>
) {
    // If postComment throws, the dialog and the text stay as they were.
    viewModel.postComment(issue.number, commentText.value)
    showCommentDialog.value = false
    commentText.value = ""
}
