/*
 * Holds four composable content lambdas for a code block: a fullscreen icon, a copy icon, a
 * "copied" label and a close icon. Each one looks up its text with stringResource when it is
 * composed, so the wording follows the app's current resources. Being internal vars, they can be
 * read or reassigned from anywhere in the module.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

object `ComposableSingletons$EnhancedCodeBlockKt` {
/**
 * Fullscreen icon fixed at 16 dp. Its contentDescription gives screen readers the fullscreen
 * preview label.
 */
internal var lambda_1: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.Fullscreen,
        contentDescription = stringResource(R.string.common_fullscreen_preview),
        modifier = Modifier
                .size(16.dp),
        tint = Color(0xFFAAAAAA)
    )
}

/**
 * Copy icon with the same 16 dp size and tint as the fullscreen icon, so the two sit evenly side
 * by side.
 */
internal var lambda_2: @Composable () -> Unit = @Composable {
                            Icon(
                                imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.common_copy_code),
                                modifier = Modifier.size(16.dp),
        tint = Color(0xFFAAAAAA)
    )
}

/**
 * Label in white bodySmall text, with 8 dp of horizontal and 4 dp of vertical padding around it.
 */
internal var lambda_3: @Composable () -> Unit = @Composable {
        Text(
        text = stringResource(R.string.common_copied),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
            style = MaterialTheme.typography.bodySmall
        )
}

/**
 * Close icon without a size modifier, so Icon falls back to its default size rather than the 16 dp
 * above. Its tint is white.
 */
internal var lambda_4: @Composable () -> Unit = @Composable {
            Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.common_exit_fullscreen),
        tint = Color.White
                )
}
}
