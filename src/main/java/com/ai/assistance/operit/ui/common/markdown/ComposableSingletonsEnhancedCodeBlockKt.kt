/*
 * Defines four top-level composable lambdas: icons for fullscreen preview, copying and closing,
 * plus a "copied" label. Each is a val initialised once, so every use passes the same lambda
 * instance rather than building a new one. Labels and content descriptions come from string
 * resources. The first two icons are 16dp and gray, while the exit icon and the label are white.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/* Compose lambda singletons */

val fullscreenIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(imageVector = Icons.Default.Fullscreen, contentDescription = stringResource(R.string.common_fullscreen_preview), modifier = Modifier.size(16.dp), tint = Color(0xFFAAAAAA))
}

/**
 * Uses the same 16dp size and gray tint as the fullscreen icon, so the two look alike side by
 * side.
 */
val copyIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(imageVector = Icons.Default.ContentCopy, contentDescription = stringResource(R.string.common_copy_code), modifier = Modifier.size(16.dp), tint = Color(0xFFAAAAAA))
}

/**
 * The text is white and has no background of its own, so its contrast depends on the surface it is
 * drawn on.
 */
val copiedText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.common_copied),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color =
            androidx.compose.ui.graphics.Color.White,
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * Has no size modifier, so the Icon's default size applies instead of the 16dp used above.
 */
val exitFullscreenIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.common_exit_fullscreen), tint = androidx.compose.ui.graphics.Color.White)
}
