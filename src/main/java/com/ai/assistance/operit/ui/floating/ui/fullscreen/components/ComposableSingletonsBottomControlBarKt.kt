/*
 * Holds two fixed icon lambdas, both tinted white, as fields of a single object, so each read
 * returns the same lambda instance rather than a new one. The two icons differ only in image,
 * label string and size. Each label comes from a string resource.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

object `ComposableSingletons$BottomControlBarKt` {
    /**
     * Down-arrow icon at 28 dp. Its label is read with stringResource, which only works inside
     * composition, so the lookup happens each time the lambda is drawn and not when the object is
     * created.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = stringResource(id = R.string.floating_back_to_window),
                modifier = Modifier.size(28.dp),
                tint = Color.White
        )
    }
    /**
     * Chat icon at 24 dp, which is 4 dp smaller than the down arrow. It is labelled with the
     * shrink-to-ball string.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.Default.Chat,
                contentDescription = stringResource(id = R.string.floating_shrink_to_ball),
                modifier = Modifier.size(24.dp),
                tint = Color.White
        )
    }
}
