/*
 * Confirms a skill deletion as a no-argument callback: it clears the shared dialog state and
 * starts the market removal for the captured issue in the given coroutine scope.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteSkillConfirmLambda(
    private val scope: CoroutineScope,
    private val showDeleteDialogState: MutableState<GitHubIssue?>,
    private val viewModel: SkillMarketViewModel,
    private val deletingIssue: GitHubIssue
) : Function0<Unit> {
    override fun invoke() {
        // Close the dialog, then remove the skill in the background
        showDeleteDialogState.value = null
        // The state is cleared first, so the dialog hides at once instead of waiting for the
        // suspending removal.
        scope.launch {
            RemoveSkillFromMarketCoroutine(viewModel, deletingIssue).invoke()
        }
    }
}
