package com.ai.assistance.operit.ui.features.packages.utils

import com.ai.assistance.operit.data.api.GitHubIssue

/**
 * Reads an MCP market issue: the plugin's description and how it installs, from its repository
 * (a local server) or from a remote endpoint.
 */
object MCPPluginParser {
    data class ParsedPluginInfo(
        val title: String,
        val description: String,
        val repositoryUrl: String,
        val repositoryOwner: String,
        val endpoint: String,
        val version: String,
        val category: String
    ) {
        val isRemote: Boolean get() = endpoint.isNotBlank()
    }

    fun parsePluginInfo(issue: GitHubIssue): ParsedPluginInfo {
        val endpoint = MarketIssueBody.field(issue.body, "Endpoint").orEmpty()
        val repositoryUrl = MarketIssueBody.field(issue.body, "Repository")
            ?: if (endpoint.isBlank()) MarketIssueBody.repositoryUrl(issue.body) else ""
        return ParsedPluginInfo(
            title = issue.title,
            description = MarketIssueBody.description(issue.body),
            repositoryUrl = repositoryUrl,
            repositoryOwner = MarketIssueBody.repositoryOwner(repositoryUrl),
            endpoint = endpoint,
            version = MarketIssueBody.field(issue.body, "Version").orEmpty(),
            category = MarketIssueBody.field(issue.body, "Category").orEmpty()
        )
    }

    /** The plugin id an installed plugin gets: the repository name, else the title, as a safe folder name. */
    fun pluginId(info: ParsedPluginInfo): String =
        (info.repositoryUrl.trimEnd('/').substringAfterLast('/').ifBlank { info.title })
            .lowercase().replace(Regex("[^a-z0-9_.-]+"), "-").trim('-').ifBlank { "mcp-plugin" }
}
