/*
 * Holds the icons and hint text for the memory screen's toolbar and action buttons, as lambda
 * fields on a singleton object that callers pass into icon-button and text slots. Most of the
 * icons carry fixed English content descriptions. The folder and settings icons are tinted from
 * `MaterialTheme`, and the settings icon, like the search hint, reads its text from string
 * resources.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

// Shared composable content for the memory screen's toolbar and action buttons.
internal object MemoryScreenLambdas {
    internal val lambda1278182070: @Composable () -> Unit = {
        Icon(Icons.Default.Link, contentDescription = "Toggle Linking Mode")
    }
    internal val lambda1392494630: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "Delete Selected")
    }
    internal val lambda1853204041: @Composable () -> Unit = {
        Icon(Icons.Default.UploadFile, contentDescription = "Import Document")
    }
    internal val lambda689622856: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "Create Memory")
    }
    /**
     * This is the only icon here with a primary tint, which sets the folder toggle apart from the
     * untinted mode and action icons.
     */
    internal val lambda691627634: @Composable () -> Unit = {
        Icon(Icons.Default.Folder, contentDescription = "Toggle Folders", tint = MaterialTheme.colorScheme.primary)
    }
    /**
     * This uses `memory_search_hint`, which is a different resource from the `memory_search_hint2`
     * hint in `MemoryAppBarLambdas`.
     */
    internal val lambda716755923: @Composable () -> Unit = {
        Text(stringResource(R.string.memory_search_hint))
    }
    /**
     * This shares its content description resource with the app bar's settings icon but adds a
     * secondary tint, so the two render differently.
     */
    internal val lambda828856887: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.memory_search_settings_title), tint = MaterialTheme.colorScheme.secondary)
    }
    /**
     * Like the linking toggle at `lambda1278182070`, this icon is untinted and has a fixed content
     * description.
     */
    internal val lambda90502465: @Composable () -> Unit = {
        Icon(Icons.Default.SelectAll, contentDescription = "Toggle Box Selection Mode")
    }
}
