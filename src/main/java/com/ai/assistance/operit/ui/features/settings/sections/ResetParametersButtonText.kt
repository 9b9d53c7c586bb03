/*
 * Supplies the reset button's row content, showing the given reset label as plain text and
 * ignoring the RowScope receiver.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ResetParametersButtonText(
    private val resetParametersText: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(resetParametersText)
    }
}
