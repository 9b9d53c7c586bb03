/*
 * Holds fixed composable content blocks: localized text labels, an empty block, a button label
 * with an add icon and a themed snackbar. Each block is kept in a val of a singleton object, so
 * every read returns the same lambda instance. Blocks with a RowScope receiver can only be passed
 * to slots that supply that scope, while the others take no receiver. None of them keeps state of
 * its own.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Static composable lambdas used by the workflow list screen.
 */
object ComposableSingletons {
    
    /**
     * The label is looked up through stringResource each time this composes, so it follows the
     * current configuration rather than being fixed when the object is created.
     */
    internal val lambda_1534362119: @Composable () -> Unit = {
        Text(text = stringResource(R.string.workflow_select_template_type))
    }

    /**
     * This block has an empty body, so a slot given it composes no content.
     */
    internal val lambda_1063815043: @Composable () -> Unit = {
    }

    internal val lambda_499338338: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.workflow_close))
    }

    /**
     * The icon has a null contentDescription, so accessibility services read only the following
     * text label. The 8.dp spacer keeps the 20.dp icon apart from that label.
     */
    internal val lambda_511531111: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.workflow_new),
            style = MaterialTheme.typography.labelLarge
        )
    }

    internal val lambda_1470782653: @Composable () -> Unit = {
        Text(text = stringResource(R.string.workflow_create))
    }

    internal val lambda_1829578953: @Composable () -> Unit = {
        Text(text = stringResource(R.string.workflow_confirm_delete_title))
    }

    internal val lambda_70020299: @Composable () -> Unit = {
        Text(text = stringResource(R.string.workflow_description))
    }

    /**
     * This renders the same close label as lambda_499338338 and lambda_1920872092, but it is a
     * separate instance of its own.
     */
    internal val lambda_737704514: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.workflow_close))
    }
    /**
     * The message and action come entirely from the SnackbarData passed in by the caller. This
     * lambda only adds 16.dp of outer padding and the surfaceVariant container and content colors
     * from the current theme.
     */
    internal val lambda_1225417669: @Composable (SnackbarData) -> Unit = { snackbarData ->
        Snackbar(
            snackbarData = snackbarData,
            modifier = Modifier.padding(16.dp),
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    internal val lambda_1920872092: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.workflow_close))
    }

    internal val lambda_26060464: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.select_all_current_list))
    }

    internal val lambda_275351202: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.workflow_delete))
    }
    internal val lambda_667487164: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.workflow_action_create))
    }

    internal val lambda_1720707372: @Composable () -> Unit = {
        Text(text = stringResource(R.string.workflow_name))
    }

    internal val lambda_840095481: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.clear_selection))
    }
}
