/*
 * Holds fixed Compose fragments for a tool permission settings screen: a header with title and
 * description, an instruction card, a search placeholder and a done-button label. The lambdas keep
 * no state, and every string comes from resources, so the text follows the app's locale. Each
 * receiver scope limits where a fragment can go: lazy list items, the card's column, a button row,
 * or any composable slot. The card item passes the instruction content lambda as its content, so
 * that lambda runs only when the card composes.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/** Static composable lambdas shared by the tool permission settings screen. */
internal object `ComposableSingletons$ToolPermissionSettingsScreenKt` {

    // Header item: screen title and description
    val `lambda$_1339892042`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.tool_permissions_title),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(
            modifier = Modifier.height(4.dp),
        )
        Text(
            text = stringResource(id = R.string.tool_permissions_description),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Instruction card item
    val `lambda$_49634690`: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
            ),
            content = `lambda$_602075572`,
        )
    }

    // Content of the instruction card
    val `lambda$_602075572`: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            // The title uses onSurface and bold weight so it stands out against the card's
            // surfaceVariant background, which the card item draws at 0.4 alpha.
            Text(
                text = stringResource(id = R.string.tool_permission_instruction_title),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            // The 4 dp gap matches the one between the header's title and description.
            Spacer(
                modifier = Modifier.height(4.dp),
            )
            // bodySmall is a step below the header description's bodyMedium, and together with
            // onSurfaceVariant it marks this text as secondary within the card.
            Text(
                text = stringResource(id = R.string.tool_permission_instruction_content),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // Search field placeholder
    val `lambda$1321909782`: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.search_tools),
        )
    }

    // Label of the "done" button
    val `lambda$_679494548`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.done),
        )
    }
}
