package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * Created once and reused across recompositions. The cast narrows the library return type to the
 * RowScope function type.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsSharedFileTargetDialogKt {
    // Content of the cancel button
    internal var `lambda$-1442018317`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1442018317, false, @Composable fun RowScope.() {
            Text(stringResource(R.string.cancel))
        }) as @Composable RowScope.() -> Unit
}
