/*
 * Holds composable content for the folder navigator's dialogs and icon buttons: titles, field
 * labels, button captions and tinted icons. Each field is one lambda stored on a singleton object,
 * so every caller reuses the same instance rather than building a new one. Fields typed
 * `RowScope.() -> Unit` fit slots that compose their content inside a row, such as Material3
 * button content. The plain `() -> Unit` fields fit title, label, placeholder and icon slots.
 * Colours and tints are read from `MaterialTheme` at composition, so they follow the active theme.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

// Shared composable content for the folder navigator's icon buttons and dialogs.
internal object FolderNavigatorLambdas {
    internal val lambda106649407: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_folder_operations))
    }
    internal val lambda1070605107: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_create_folder))
    }
    /**
     * This is one of four fields that show `memory_cancel`. Each is a separate value, so changing
     * this one affects only the code that references this field.
     */
    internal val lambda1182072517: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_cancel))
    }
    internal val lambda12344765: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_new_path))
    }
    internal val lambda1494151388: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_cancel))
    }
    /**
     * The localized content description is what accessibility services read for this icon-only
     * button. The primary tint sets it apart from the secondary-tinted refresh icon.
     */
    internal val lambda172623538: @Composable () -> Unit = {
        Icon(Icons.Default.CreateNewFolder, contentDescription = stringResource(R.string.foldernav_new_folder), tint = MaterialTheme.colorScheme.primary)
    }
    /**
     * The `onSurfaceVariant` tint keeps the close icon visually quieter than the primary and
     * secondary action icons.
     */
    internal val lambda188860571: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, contentDescription = stringResource(R.string.foldernav_close_sidebar), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    internal val lambda1915150656: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_confirm_delete_folder))
    }
    /**
     * Three fields show `memory_rename_folder`. This field and the one below at `lambda421707458`
     * are `RowScope` receivers, while `lambda237579954` has no receiver and so fits non-row slots
     * such as a dialog title.
     */
    internal val lambda1919117525: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_rename_folder))
    }
    /**
     * The error colour marks the confirm-delete caption as destructive. `lambda231598549` below
     * uses the same colour for the plain delete caption.
     */
    internal val lambda223119161: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.memory_confirm_delete_action),
            color = MaterialTheme.colorScheme.error
        )
    }
    internal val lambda231598549: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.memory_delete),
            color = MaterialTheme.colorScheme.error
        )
    }
    internal val lambda237579954: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_rename_folder))
    }
    internal val lambda421707458: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_rename_folder))
    }
    /**
     * This is the example text that goes with the `memory_folder_path_label` label at
     * `lambda611768924`. Being a plain composable, it can fill a placeholder or supporting-text
     * slot.
     */
    internal val lambda498158429: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_folder_path_example))
    }
    internal val lambda559541357: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.foldernav_refresh_folders), tint = MaterialTheme.colorScheme.secondary)
    }
    internal val lambda611768924: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_folder_path_label))
    }
    internal val lambda617349454: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_cancel))
    }
    /**
     * This is the only field that shows `memory_create`; the `memory_create_folder` text at
     * `lambda1070605107` is a separate string.
     */
    internal val lambda705829492: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_create))
    }
    internal val lambda970658093: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.memory_cancel))
    }
}
