/*
 * Defines the icon content used by the virtual display overlay's controls. The icons cover
 * minimize, exit fullscreen, close, minimize to ball, toggle fullscreen and stop automation. Each
 * is a private @Composable () -> Unit value that can be passed straight into a content slot such
 * as IconButton's. The 18dp icons are tinted white or onSurface, while the 32dp ones keep the
 * default Icon tint, which follows the surrounding content color. Labels come from stringResource
 * during composition, so they follow the current locale.
 */
package com.ai.assistance.operit.ui.common.displays

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.outlined.Minimize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * The white tint is fixed, so the icon looks the same under a light or a dark theme.
 */
private val minimizeIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Outlined.Minimize,
            contentDescription = stringResource(R.string.vd_overlay_a11y_minimize),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * FullscreenExit paired with the exit-fullscreen label, at the same 18dp white style as
 * minimizeIcon.
 */
private val exitFullscreenIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.FullscreenExit,
            contentDescription = stringResource(R.string.vd_overlay_a11y_exit_fullscreen),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * Close shares its label with closeIconLarge. Only the size and tint differ.
 */
private val closeIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.vd_overlay_a11y_close),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * At 32dp with no tint, this icon takes its color from the enclosing content color.
 */
private val minimizeToBallIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Outlined.Minimize,
            contentDescription = stringResource(R.string.vd_overlay_a11y_minimize_to_ball),
            modifier = Modifier.size(32.dp)
    )
}

/**
 * The larger toggle icon. toggleFullscreenIconSmall draws the same glyph at 18dp in white.
 */
private val toggleFullscreenIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Fullscreen,
            contentDescription = stringResource(R.string.vd_overlay_a11y_toggle_fullscreen),
            modifier = Modifier.size(32.dp)
    )
}

private val closeIconLarge: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.vd_overlay_a11y_close),
            modifier = Modifier.size(32.dp)
    )
}
/**
 * This draws the same as minimizeIcon: same glyph, label, size and tint.
 */
private val minimizeIconSecondary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Outlined.Minimize,
            contentDescription = stringResource(R.string.vd_overlay_a11y_minimize),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * This matches exitFullscreenIcon in every argument.
 */
private val exitFullscreenIconSecondary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.FullscreenExit,
            contentDescription = stringResource(R.string.vd_overlay_a11y_exit_fullscreen),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * This matches closeIcon in every argument.
 */
private val closeIconSecondary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.vd_overlay_a11y_close),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * A third copy of minimizeIcon's arguments.
 */
private val minimizeIconTertiary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Outlined.Minimize,
            contentDescription = stringResource(R.string.vd_overlay_a11y_minimize),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * This is the only 18dp white variant of the Fullscreen glyph.
 */
private val toggleFullscreenIconSmall: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Fullscreen,
            contentDescription = stringResource(R.string.vd_overlay_a11y_toggle_fullscreen),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * This matches closeIcon and closeIconSecondary.
 */
private val closeIconTertiary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.vd_overlay_a11y_close),
            modifier = Modifier.size(18.dp),
            tint = Color.White
    )
}

/**
 * This draws the same as minimizeToBallIcon.
 */
private val minimizeToBallIconSecondary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Outlined.Minimize,
            contentDescription = stringResource(R.string.vd_overlay_a11y_minimize_to_ball),
            modifier = Modifier.size(32.dp)
    )
}

/**
 * This draws the same as toggleFullscreenIcon.
 */
private val toggleFullscreenIconSecondary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Fullscreen,
            contentDescription = stringResource(R.string.vd_overlay_a11y_toggle_fullscreen),
            modifier = Modifier.size(32.dp)
    )
}

/**
 * This draws the same as closeIconLarge.
 */
private val closeIconLargeSecondary: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.vd_overlay_a11y_close),
            modifier = Modifier.size(32.dp)
    )
}

/**
 * The tint comes from the theme's onSurface instead of white, so the glyph keeps contrast on a
 * surface-colored background in either theme.
 */
private val stopAutomationIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.vd_overlay_a11y_stop_automation),
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurface
    )
}
