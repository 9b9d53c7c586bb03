/*
 * Holds three fixed composable lambdas as fields of a single object: a placeholder hint and two
 * button bodies. The two button bodies use RowScope as their receiver. That means they can only
 * run where a row scope is in effect, such as a Material3 button's content slot. There they lay
 * out an icon, a 4 dp gap and a label from left to right.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

object `ComposableSingletons$EditPanelKt` {
    /**
     * Hint text in white at 0.6 alpha. This makes it dimmer than the fully white text used
     * elsewhere, so it stands apart from typed input.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.floating_enter_or_edit_message), color = Color.White.copy(alpha = 0.6f))
    }
    /**
     * Cancel body. The icon has a null content description because the Text next to it already
     * names the action for accessibility services.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Clear, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = stringResource(id = R.string.floating_cancel))
    }
    /**
     * Send body. It uses the same 16 dp icon and 4 dp gap as the cancel body, so the two buttons
     * match in layout.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = stringResource(id = R.string.floating_send))
    }
}
