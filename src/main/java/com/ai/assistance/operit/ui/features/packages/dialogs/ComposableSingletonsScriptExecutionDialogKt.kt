/*
 * Holds two fixed composables, each built once and reused: a faded placeholder text and a
 * row-scoped cancel label.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object `ComposableSingletons$ScriptExecutionDialogKt` {
    /**
     * copy(alpha = 0.6f) keeps the theme's onSurfaceVariant hue but draws it at 60% opacity. As a
     * result, the placeholder reads as a hint and not as entered code.
     */
    internal val `lambda$605451720`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.script_code_placeholder),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        )
    }

    internal val `lambda$789657246`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
