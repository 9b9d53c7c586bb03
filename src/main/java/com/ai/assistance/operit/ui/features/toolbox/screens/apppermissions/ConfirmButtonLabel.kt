/*
 * Shows the localized confirm string as text; being a RowScope extension, it can only be called
 * inside row-scoped content such as a button's.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

@Composable
internal fun RowScope.ConfirmButtonLabel(context: Context) {
    Text(context.getString(R.string.confirm))
}
