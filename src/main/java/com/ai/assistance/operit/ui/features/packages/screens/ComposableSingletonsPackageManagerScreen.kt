/*
 * Holds fixed Compose content lambdas as values on one object, so each is created once and can be
 * passed as slot content to Material 3 components. The lambdas read only theme colours, string
 * resources or a literal at composition time, and none keeps state of its own.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/** Shared composable lambdas used by the package manager screen. */
internal object `ComposableSingletons$PackageManagerScreenKt` {

    // Snackbar shown by the package manager screen's snackbar host
    internal val `lambda$-1411019758`: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            data,
            modifier = Modifier.padding(16.dp),
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Settings icon whose content description is read from a string resource, so screen readers
     * get the localized text.
     */
    internal val `lambda$1862595018`: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.pkg_manage_env_vars))
    }

    /**
     * Unlike the other labels here, this content description is a fixed literal, so it is not
     * translated.
     */
    internal val `lambda$-1513291029`: @Composable () -> Unit = {
        Icon(Icons.Default.Store, contentDescription = "Artifact Market")
    }

    /**
     * The one-dp divider takes its colour from outlineVariant, so it follows light and dark colour
     * schemes.
     */
    internal val `lambda$137109700`: @Composable () -> Unit = {
        HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }

    /**
     * The RowScope receiver lets this lambda fill a slot such as a Material 3 button's content,
     * which lays its children out in a row.
     */
    internal val `lambda$143376400`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm))
    }

    /**
     * The title text comes from resources at composition time, so it matches the current
     * configuration.
     */
    internal val `lambda$-770762007`: @Composable () -> Unit = {
        Text(stringResource(R.string.package_market_origin_title))
    }
}
