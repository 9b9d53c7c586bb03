/*
 * Holds fixed icon lambdas for the fullscreen floating screen, each drawing a white Material icon
 * with a localized content description. Each val is created once when the object initializes, so
 * every use refers to the same lambda instance. The object keeps no other state, and each lambda
 * looks up its string resource only when it is composed.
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

/** Groups the @Composable singleton lambdas used by the fullscreen floating screen. */
internal object ComposableSingletonsFloatingFullscreenScreenKt {
    /**
     * New-chat icon at 24 dp. Its description comes from stringResource, so this lambda must run
     * inside a composition that can reach the app's resources.
     */
    val lambda1274343889: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.AddComment,
                contentDescription = stringResource(R.string.new_chat),
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }

    // <editor-fold desc="Singleton lambdas">

    val lambda_4075520: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.floating_close_floating_window),
                modifier = Modifier.size(28.dp),
                tint = Color.White,
            )
        }

    /**
     * Chat icon drawn at 22 dp, slightly smaller than the others, and described as shrinking the
     * window to the ball.
     */
    val lambda553908543: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Chat,
                contentDescription = stringResource(R.string.floating_shrink_to_ball),
                modifier = Modifier.size(22.dp),
                tint = Color.White,
            )
        }

    /**
     * Down-arrow icon at 24 dp, described as going back to the window; the close icon above it is
     * the largest at 28 dp.
     */
    val lambda943240712: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = stringResource(R.string.floating_back_to_window),
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }
// </editor-fold>
}
