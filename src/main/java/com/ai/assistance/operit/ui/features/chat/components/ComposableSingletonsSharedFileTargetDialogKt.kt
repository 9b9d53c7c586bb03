package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * Created once and reused across recompositions. The RowScope lambda is plain: the compiler already
 * makes the block a composable lambda, and a composableLambdaInstance around it fails when invoked
 * with a receiver.
 */
object ComposableSingletonsSharedFileTargetDialogKt {
    // Content of the cancel button
    internal var `lambda$-1442018317`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(stringResource(R.string.cancel))
        }
}
