package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * The number passed as the lambda key is the same one used in the field name.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsWorkspaceChangeConfirmDialogKt {
    // Content of the cancel button
    internal var `lambda$100728092`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(100728092, false, @Composable fun RowScope.() {
            Text(stringResource(R.string.cancel))
        }) as @Composable RowScope.() -> Unit
}
