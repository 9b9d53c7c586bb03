/*
 * Holds four composable lambdas that each draw one white Material icon. Each icon's content
 * description comes from stringResource, so it follows the app's locale. Being vals of an object,
 * each lambda is built once and the same instance is reused every time it is read.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal object ComposableSingletonsFloatingFullscreenScreen {
    /**
     * The new-chat icon uses the common 24dp size, and its content description lets screen readers
     * announce the action.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AddComment,
            contentDescription = stringResource(id = R.string.new_chat),
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = stringResource(id = R.string.floating_back_to_window),
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * At 22dp, this is the smallest of the four icons.
     */
    internal val lambda_3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Chat, // Use chat icon for shrink to ball
            contentDescription = stringResource(id = R.string.floating_shrink_to_ball),
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }

    /**
     * The close icon is the largest here, at 28dp.
     */
    internal val lambda_4: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(id = R.string.floating_close_floating_window),
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }
}
