/*
 * Holds fixed composable lambdas for the workflow connection UI: button labels, icons and
 * lazy-list rows, each resolving its text from string resources when composed, so one shared
 * instance can be passed instead of a new lambda being built on each recomposition.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Properties are created once with the object; none of the lambdas captures any state, so the same
 * instance serves every use.
 */
internal object ComposableSingletons {
    /**
     * The RowScope receiver fits a button's content slot, and the label is looked up at
     * composition, so it follows the current locale.
     */
    val closeButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.workflow_close)) }
    /**
     * Icon-only content; the content description gives the icon its accessibility label.
     */
    val deleteConnectionIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.workflow_delete_connection)) }
    val confirmButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.confirm)) }
    val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.cancel_action)) }
    /**
     * Section header row in the primary color and titleSmall style; the LazyItemScope receiver
     * lets it be used as an item block of a lazy list.
     */
    val lambda_1: @Composable LazyItemScope.() -> Unit = { Text(text = stringResource(R.string.workflow_existing_connections), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall) }
    /**
     * Separator row with 8 dp above and below the divider, 16 dp of space in total around the
     * line.
     */
    val lambda_2: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(8.dp)); HorizontalDivider(); Spacer(modifier = Modifier.height(8.dp)) }
    val lambda_3: @Composable LazyItemScope.() -> Unit = { Text(text = stringResource(R.string.workflow_select_target_node), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall) }
    /**
     * Empty-state text uses onSurfaceVariant and bodyMedium, a quieter look than the section
     * headers.
     */
    val lambda_4: @Composable LazyItemScope.() -> Unit = { Text(text = stringResource(R.string.workflow_no_connectable_nodes), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }
    val lambda_5: @Composable () -> Unit = { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.workflow_edit_connection_condition)) }
    val lambda_6: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.workflow_create_connection)) }
}
