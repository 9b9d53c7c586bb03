/*
 * Supplies fixed composable lambdas for the import help section: two row-scoped button labels and
 * one styled tip text. Each reads a string resource at composition, so it follows the current
 * locale, and none of them holds state.
 */
package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared, state-free composable content used by the import help section.
object `ComposableSingletons$HowToImportSectionKt` {
    internal val downloadOldEditorText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.download_old_editor),
      )
    }

    /**
     * onErrorContainer is the Material colour role for content drawn on an errorContainer surface;
     * the 8.dp padding applies on all four sides, and bodySmall sets the smaller type size.
     */
    internal val alrorelImportantTipText: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.alrorel_important_tip),
          modifier = Modifier.padding(8.dp),
          color = MaterialTheme.colorScheme.onErrorContainer,
          style = MaterialTheme.typography.bodySmall,
      )
    }

    internal val visitOnlineEditorText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.visit_online_editor),
      )
    }
}
