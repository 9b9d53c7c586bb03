/*
 * Builds the two pieces a bookmark chip needs from the view model: a click action that opens the
 * bookmark, and the content of its long-press menu with an open item and a remove item. Both carry
 * the same env string through, so the view model can record which environment a bookmark opened
 * and fall back to the local one when that bookmark is removed.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel.FileManagerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Click on a bookmark chip: opens its folder as the bookmark's environment. */
internal fun bookmarkClickAction(
    bookmark: ApiPreferences.SafBookmark,
    env: String,
    viewModel: FileManagerViewModel
): () -> Unit = { viewModel.openBookmark(bookmark, env) }

/** The long-press menu of a bookmark chip: open it, or remove the bookmark. */
@Composable
internal fun bookmarkMenuContent(
    showMenu: MutableState<Boolean>,
    bookmark: ApiPreferences.SafBookmark,
    context: Context,
    scope: CoroutineScope,
    apiPreferences: ApiPreferences,
    viewModel: FileManagerViewModel,
    env: String
) {
    // The menu is closed before opening so it does not stay up over the folder being loaded.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.file_manager_open_bookmark)) },
        onClick = {
            showMenu.value = false
            viewModel.openBookmark(bookmark, env)
        }
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.file_manager_remove_bookmark)) },
        onClick = {
            showMenu.value = false
            scope.launch {
                // The toast follows removeBookmark in the same coroutine, so it only shows once
                // that suspending preference write has returned; the bookmark's name fills the
                // string's placeholder.
                viewModel.removeBookmark(bookmark, env)
                Toast.makeText(context, context.getString(R.string.file_manager_bookmark_removed, bookmark.name), Toast.LENGTH_SHORT).show()
            }
        }
    )
}
