/*
 * Provides slot lambdas for the file search dialog and floating window: text for the search,
 * cancel, title, progress and close items, plus a close icon. Each is a top-level val, so one
 * instance is reused across recompositions, and stringResource resolves its text against the
 * current locale at composition.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components;

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal val searchButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.search))
}

internal val searchCancelTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val searchFilesTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.search_files))
}

internal val searchingLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.searching))
}

internal val closeFloatingWindowTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close_floating_window))
}

/**
 * The icon takes the cancel string as its accessibility description rather than a separate close
 * string.
 */
internal val closeIconContent: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, stringResource(R.string.cancel))
}
