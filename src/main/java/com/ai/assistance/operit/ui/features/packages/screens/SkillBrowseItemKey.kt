package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.data.api.GitHubIssue

/** Key function for skill items, mapping an item index to its key */
private class SkillBrowseItemKey(
        private val key: (GitHubIssue) -> Any,
        private val items: List<GitHubIssue>
) : (Int) -> Any {
    /**
     * The key comes from items at this position; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
