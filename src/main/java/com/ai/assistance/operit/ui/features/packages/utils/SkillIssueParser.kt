package com.ai.assistance.operit.ui.features.packages.utils

import com.ai.assistance.operit.data.api.GitHubIssue

/** Reads a skill market issue: where the skill's repository is, what it does, who owns it. */
object SkillIssueParser {
    data class ParsedSkillInfo(
        val repositoryUrl: String,
        val description: String,
        val repositoryOwner: String
    )

    fun parseSkillInfo(issue: GitHubIssue): ParsedSkillInfo {
        val repositoryUrl = MarketIssueBody.repositoryUrl(issue.body)
        return ParsedSkillInfo(
            repositoryUrl = repositoryUrl,
            description = MarketIssueBody.description(issue.body),
            repositoryOwner = MarketIssueBody.repositoryOwner(repositoryUrl)
        )
    }

    /** The issue body that [parseSkillInfo] reads back. */
    fun buildIssueBody(description: String, repositoryUrl: String): String =
        MarketIssueBody.build(description, mapOf("Repository" to repositoryUrl))
}
