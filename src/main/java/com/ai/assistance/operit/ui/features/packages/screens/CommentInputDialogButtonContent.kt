/*
 * Renders the label of the comment-post button inside a RowScope. When isPosting, fixed at
 * construction, is true, a small spinner comes before the text.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

class CommentInputDialogButtonContent(
    private val isPosting: Boolean
) {
    @Composable
    operator fun RowScope.invoke() {
        if (isPosting) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
            // The gap is added only along with the spinner, so the label alone has no leading
            // space.
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(stringResource(R.string.mcp_plugin_post_comment))
    }
}
