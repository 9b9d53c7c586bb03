/*
 * Holds one fixed composable, built once with this object and reused, that shows the localized
 * close label in a row-scoped slot such as a button's content.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object `ComposableSingletons$AutomationFunctionExecutionDialogKt` {
    internal val `lambda$-1227535464`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_close))
    }
}
