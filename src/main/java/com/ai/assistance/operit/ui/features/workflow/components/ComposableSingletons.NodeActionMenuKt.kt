/*
 * Provides the row contents of a node's action menu as shared composable lambdas, one per action:
 * edit node, view logs, create connection and delete node, plus a plain cancel label. Each action
 * row has the same layout, a 20 dp icon, an 8 dp gap, then a localized label. The icons set no
 * content description, so the text beside them carries the meaning for accessibility services.
 * Because each is a val in an object, every read returns the same lambda instance, and each fits
 * any RowScope content slot.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

object `ComposableSingletons$NodeActionMenuKt` {
    /**
     * Edit-node row, showing the pencil edit icon before its label.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        // Fixed 8 dp gap between icon and label; every action row uses the same value, so the rows
        // line up.
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.workflow_action_edit_node))
    }

    /**
     * View-logs row; it reuses the Call icon rather than a log-specific one.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Call,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.workflow_view_logs))
    }

    /**
     * Create-connection row, shown with the Link icon.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Link,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.workflow_create_connection))
    }

    /**
     * Delete-node row; it uses the same layout as the others, with no separate warning styling.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.workflow_action_delete_node))
    }

    /**
     * Cancel row, with text only and no icon or spacer.
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.cancel_action))
    }
}
