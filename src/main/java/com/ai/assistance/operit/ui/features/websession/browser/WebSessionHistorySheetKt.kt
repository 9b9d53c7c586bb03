/*
 * Draws the outlined history icon with a 4dp start inset and wraps it in a stored lambda for slots
 * that take a parameterless composable.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BoxHistoryIcon() {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    Icon(Icons.Outlined.History, contentDescription = null, modifier = Modifier.padding(start = 4.dp))
}

internal val boxHistoryIconLambda: @Composable () -> Unit = {
    BoxHistoryIcon()
}
