/*
 * Turns a per-issue content-type function into an index-based one by reading each index from the
 * captured list.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.GitHubIssue

/** ContentType function for skill items */
private class SkillBrowseContentType(private val contentType: (GitHubIssue) -> Any?, private val items: List<GitHubIssue>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
