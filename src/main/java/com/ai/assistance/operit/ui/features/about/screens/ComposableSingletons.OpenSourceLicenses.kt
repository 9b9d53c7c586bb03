/*
 * Supplies fixed composable pieces for the open-source licenses view: an open-in-browser icon
 * described by the visit_project string, an OK label for a RowScope slot such as a button's
 * content, and the open_source_licenses title text, all read from string resources.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal val lambdaMinus552338009: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.OpenInBrowser,
        contentDescription = stringResource(id = R.string.visit_project)
    )
}

internal val lambdaMinus759212719: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.ok))
}

internal val lambda1900552037: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.open_source_licenses))
}
