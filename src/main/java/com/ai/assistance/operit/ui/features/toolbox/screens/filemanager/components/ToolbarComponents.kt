/*
 * Defines icon slot lambdas for the file manager toolbar: back, forward and up navigation,
 * refresh, zoom, search, folder creation, done, add and leaving multi-select, plus an empty slot.
 * Each draws one Material icon tinted from MaterialTheme.colorScheme read at composition, so
 * colors follow the active theme. Ordinary actions use onSurfaceVariant, while the primary back,
 * done, add and exit-multi-select icons use primary to stand out. As top-level vals the lambdas
 * are created once and passed as the same instance on every recomposition.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components;

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * A null contentDescription marks this and the other toolbar icons as decorative, so accessibility
 * services announce nothing for the icon itself; only toolbarExitMultiSelectIcon supplies a
 * description.
 */
internal val toolbarBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The AutoMirrored variants flip horizontally in right-to-left layouts, so back and forward keep
 * pointing the right way for RTL locales.
 */
internal val toolbarForwardIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val toolbarUpIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowUpward,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val toolbarRefreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val toolbarZoomOutIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ZoomOut,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val toolbarZoomInIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ZoomIn,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val toolbarSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Same ArrowBack vector as toolbarBackIcon, differing only in the primary tint.
 */
internal val toolbarPrimaryBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary
    )
}

internal val toolbarCreateFolderIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.CreateNewFolder,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val toolbarDoneIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Done,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary
    )
}

// Empty slot content that renders nothing
internal val toolbarEmptyContent: @Composable () -> Unit = {
}

internal val toolbarAddIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Its description is resolved via stringResource, so screen readers get a localized label for
 * leaving multi-select mode.
 */
internal val toolbarExitMultiSelectIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.exit_multi_select),
        tint = MaterialTheme.colorScheme.primary
    )
}
