/*
 * Supplies the label of the result dialog's confirm button as a composable that runs inside a
 * RowScope.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ResultOkButtonContent(private val context: Context) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reads the framework's android.R.string.ok from the held Context, so the label follows
        // the device's language.
        Text(text = context.getString(android.R.string.ok))
    }
}
