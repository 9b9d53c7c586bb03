package com.ai.assistance.operit.ui.features.demo.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * Composable utility object for dialog components. Holds the localized text content for the
 * dialog buttons.
 */
object ComposableSingletonsDialogComponents {
        /** The text content for the dialog confirm button. */
        val confirmButtonContent: @Composable() RowScope.() -> Unit = {
                Text(stringResource(R.string.dialog_confirm))
        }

        /** The text content for the copy button. */
        val copyButtonContent: @Composable() RowScope.() -> Unit = {
                Text(stringResource(R.string.dialog_copy))
        }
}
