/*
 * Provides ready-made composable lambdas for a permission level card: one renders the visual
 * description of a given AndroidPermissionLevel inside an AnimatedContentScope, one renders
 * centered button text, one renders nothing, and one renders a warning row. Each lambda is created
 * once with the object and shared by every caller that reads the property. None of them hold
 * state; everything they show comes from string resources, the level passed in, or fixed styling.
 */
package com.ai.assistance.operit.ui.features.demo.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel

/**
 * Composable utility object for permission level card components. This object provides localized
 * UI text elements.
 */
object ComposableSingletonsPermissionLevelCard {
        /**
         * A composable function that shows the visual description for each permission level.
         */
        val levelDescriptionContent:
                @Composable() AnimatedContentScope.(AndroidPermissionLevel) -> Unit =
                { level -> PermissionLevelVisualDescription(level) }

        /**
         * A composable function that provides the "Set as current level" button text.
         */
        val setAsCurrentLevelContent: @Composable() RowScope.() -> Unit = {
                Text(
                        text = stringResource(R.string.set_as_current_level),
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                )
        }

        /**
         * Empty composable content.
         */
        val emptyContent: @Composable () -> Unit = {}

        /**
         * A composable function that displays a "Version not supported" message in a warning style.
         */
        val versionNotSupportedContent: @Composable () -> Unit = {
                Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                ) {
                        // The icon has a null contentDescription, so accessibility services skip
                        // it and the adjacent text alone carries the message. Its tint is a fixed
                        // ARGB literal rather than a theme color, so it looks the same in every
                        // theme.
                        Icon(
                                imageVector = Icons.Default.Info,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = Color(0xFFFF9800)
                        )
                        // Puts an 8dp gap between the 20dp icon and the text. The row's vertical
                        // centering keeps both aligned.
                        Spacer(modifier = Modifier.width(8.dp))
                        // The text takes its typography from MaterialTheme and overrides only the
                        // weight to Medium. Its color is a fixed literal, so it does not follow
                        // the theme's color scheme.
                        Text(
                                text = stringResource(R.string.version_not_supported),
                                color = Color(0xFFE65100),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                        fontWeight = FontWeight.Medium
                                )
                        )
                }
        }
}
