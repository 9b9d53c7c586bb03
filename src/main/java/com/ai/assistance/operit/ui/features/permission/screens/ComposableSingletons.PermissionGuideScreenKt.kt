/*
 * Holds ready-made Compose fragments for the permission guide: a warning title and message, a
 * banner for when all permissions are granted, a warning icon, and three button labels. Each
 * fragment is a parameterless composable lambda kept in a val of one object, so it is created once
 * and the same instance can be handed to any matching content slot. Text comes from string
 * resources, and colors and type styles from the current MaterialTheme, so each fragment follows
 * the locale and theme of the place it is composed.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.ai.assistance.operit.ui.features.permission.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

internal object `ComposableSingletons$PermissionGuideScreenKt` {

    internal val `lambda$-211789661`: @Composable() (() -> Unit) =
        { ->
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(id = R.string.permission_guide_warning_title),
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
            )
        }

    internal val `lambda$550091650`: @Composable() (() -> Unit) =
        { ->
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(id = R.string.permission_guide_warning_message),
                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
            )
        }

    /**
     * Banner content typed with an AnimatedVisibilityScope receiver so it fits an
     * animated-visibility content slot; the body never uses that scope. The modifier order
     * matters: the first 8dp padding sits outside the background and stays untinted, the
     * background draws primary at 10% alpha in an 8dp rounded shape, and the later 12dp padding
     * insets the icon and text inside that tinted area. Reordering these calls would move or
     * shrink the tinted region.
     */
    internal val `lambda$-999024897`: @Composable() (AnimatedVisibilityScope.() -> Unit) =
        { ->
            androidx.compose.foundation.layout.Row(
                modifier =
                    androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                        .background(
                            androidx.compose.material3.MaterialTheme
                                .colorScheme.primary
                                .copy(alpha = 0.1f),
                            shape = androidx.compose.foundation.shape
                                .RoundedCornerShape(8.dp),
                        ).padding(
                            12.dp,
                        ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) { ->
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier =
                        androidx.compose.ui.Modifier
                            .size(20.dp),
                    tint = androidx.compose.material3.MaterialTheme
                        .colorScheme.primary,
                )
                // Fixed 8dp gap so the 20dp icon and the text do not touch; the Row centres the
                // pair both ways.
                androidx.compose.foundation.layout.Spacer(
                    modifier =
                        androidx.compose.ui.Modifier
                            .width(8.dp),
                )
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(id = R.string.permission_guide_all_granted),
                    color =
                        androidx.compose.material3.MaterialTheme
                            .colorScheme.primary,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                )
            }
        }

    /**
     * Tinted with the theme's error color. A null contentDescription makes accessibility services
     * skip the icon.
     */
    internal val `lambda$-973670972`: @Composable() (() -> Unit) =
        { ->
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = androidx.compose.material3.MaterialTheme
                    .colorScheme.error,
            )
        }

    /**
     * The RowScope receiver matches the content slot type of Material3 buttons, so this label can
     * be passed straight in as button content; it uses the default text style.
     */
    internal val `lambda$-1725897016`: @Composable() (RowScope.() -> Unit) =
        { ->
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(id = R.string.permission_guide_warning_return),
            )
        }

    /**
     * Unlike the other two labels, this one sets Medium weight and bodyMedium explicitly.
     */
    internal val `lambda$2121896681`: @Composable() (RowScope.() -> Unit) =
        { ->
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(id = R.string.permission_guide_confirm),
                fontWeight = FontWeight.Medium,
                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
            )
        }

    /**
     * Same RowScope slot shape as the other labels, with the default text style.
     */
    internal val `lambda$-802335945`: @Composable() (RowScope.() -> Unit) =
        { ->
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(id = R.string.permission_guide_warning_continue),
            )
        }
}
