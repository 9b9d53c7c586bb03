/*
 * Wraps one skill's market removal as a suspending call that passes the captured issue number to
 * the view model, so it must run inside a coroutine.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel

internal class RemoveSkillFromMarketCoroutine(
    private val viewModel: SkillMarketViewModel,
    private val deletingIssue: GitHubIssue
) {
    suspend operator fun invoke() {
        viewModel.removeSkillFromMarket(deletingIssue.number)
    }
}
