/*
 * Renders the user's published skill issues as tappable cards inside a lazy list. The class is
 * itself a function over LazyListScope, so an instance can be passed wherever LazyColumn content
 * is expected. Each call reads the current list from the State and emits one item per issue. A
 * card shows the title, an optional description parsed from the issue, and equal-width edit and
 * delete buttons. Taps go through helper-built callbacks that receive the navigation lambdas or
 * the delete-dialog state shared with the caller.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser

/**
 * The delete-dialog state is owned by the caller and is only handed, together with the tapped
 * issue, to deleteIssueClick.
 */
internal class SkillManageScreenLazyColumnContent(
    private val userPublishedSkills: State<List<GitHubIssue>>,
    private val onNavigateToDetail: (GitHubIssue) -> Unit,
    private val onNavigateToEdit: (GitHubIssue) -> Unit,
    private val showDeleteDialog: MutableState<GitHubIssue?>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyListScope: LazyListScope) {
        // Reading the list once gives the count, the key lambda and the item content the same
        // snapshot, so an index stays in range for all three.
        val list = userPublishedSkills.value
        // Keys from issueKey let rows keep their state when issues are added, removed or
        // reordered; the constant null content type puts every row in one reuse pool.
        lazyListScope.items(
            count = list.size,
            key = { index: Int -> issueKey(list[index]) },
            contentType = { null as String? }
        ) { index: Int ->
            val issue = list[index]
            // Parsing is cached per row and reruns only when the issue at this slot differs by
            // equality from the last one.
            val skillInfo = remember(issue) { SkillIssueParser.parseSkillInfo(issue) }
            Surface(
                onClick = issueDetailClick(onNavigateToDetail, issue),
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                tonalElevation = 1.dp
            ) {
                Column(
                    modifier = androidx.compose.ui.Modifier.padding(12.dp)
                ) {
                    // Titles are limited to one line and descriptions to two, which keeps card
                    // heights close to each other.
                    Text(
                        text = issue.title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // For a blank description both the 6 dp spacer and the text are skipped, so
                    // the title sits directly above the 10 dp gap.
                    if (skillInfo.description.isNotBlank()) {
                        Spacer(modifier = androidx.compose.ui.Modifier.height(6.dp))
                        Text(
                            text = skillInfo.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    Spacer(modifier = androidx.compose.ui.Modifier.height(10.dp))

                    // With weight 1 on both buttons, the row width minus the 8 dp gap is split
                    // equally between edit and delete.
                    Row(
                        modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Button(
                            onClick = issueEditClick(onNavigateToEdit, issue),
                            modifier = androidx.compose.ui.Modifier.weight(1f)
                        ) {
                            skillEditButtonText()
                        }
                        OutlinedButton(
                            onClick = deleteIssueClick(issue, showDeleteDialog),
                            modifier = androidx.compose.ui.Modifier.weight(1f)
                        ) {
                            skillDeleteButtonText()
                        }
                    }
                }
            }
        }
    }
}
