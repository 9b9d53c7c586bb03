package com.ai.assistance.operit.ui.common.displays

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Held as a top-level value, so the same lambda instance is passed on every recomposition instead
 * of a new one being built.
 */
private val fullscreenRainbowBorder: @Composable () -> Unit = {
    FullscreenRainbowBorder()
}

// Cancel icon
private val cancelIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.common_cancel),
            modifier = Modifier.size(20.dp)
    )
}
