package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Each lambda is built once and held here, so every use shares one instance across recompositions.
 * The casts narrow the library's return type to the function type.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsShareImagePreviewDialogKt {
    // Close icon used as the cancel action
    internal var `lambda$-1543770079`: @Composable () -> Unit =
        composableLambdaInstance(-1543770079, false, @Composable fun() {
            // This icon is the button's only content, so it carries the cancel label for screen
            // readers.
            Icon(
                Icons.Default.Close,
                contentDescription = stringResource(R.string.common_cancel)
            )
        }) as @Composable () -> Unit

    // Content of the save button. The RowScope lambdas are plain: the compiler already makes the
    // block a composable lambda, and a composableLambdaInstance around it fails when invoked with a
    // receiver (the runtime's cast checks the arity the inner lambda reports, 2).
    internal var `lambda$-1942815370`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            // No description, because the text beside it already names the action and a screen
            // reader would otherwise read it twice.
            Icon(Icons.Default.Save, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(6.dp))
            Text(stringResource(R.string.save))
        }

    // Content of the share button
    internal var `lambda$-2000200776`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(6.dp))
            Text(stringResource(R.string.share_selected))
        }
}
