/*
 * Renders one bookmark of a lazy list as a quick-access chip with a long-press dropdown menu. Each
 * call of invoke reads the bookmark at the given index and derives an environment id from its
 * name. The chip shows as selected when the view model's current environment equals that id. The
 * bookmark, the id and the collaborators are then passed on to the click action and to the menu
 * content.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel.FileManagerViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the list and the collaborators the menu needs, while the row itself is chosen by index
 * each time invoke runs.
 */
internal class FileManagerBookmarkItem(
        private val items: List<ApiPreferences.SafBookmark>,
        private val viewModel: FileManagerViewModel,
        private val context: Context,
        private val scope: CoroutineScope,
        private val apiPreferences: ApiPreferences
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val bookmark = items[index]
        // Keyed on the URI, so the menu starts closed again when a different bookmark lands at
        // this index.
        val showMenu = remember(bookmark.uri) { mutableStateOf(false) }
        // Environment id under which this bookmark is selected in the view model
        val env = remember(bookmark.name) { "repo:" + bookmark.name }
        // The Box gives the dropdown the chip's position as its anchor.
        Box {
                        // Example: a bookmark named Docs yields env repo:Docs, and the chip is
                        // selected while currentEnvironment is repo:Docs.
                        QuickAccessChipWithLongPress(
                                label = bookmark.name,
                                icon = Icons.Filled.Folder,
                                isSelected = viewModel.currentEnvironment == env,
                                onClick =
                                        remember(bookmark, env, viewModel) {
                                                // Rebuilt only when the bookmark, env or view model
                                                // changes, so other recompositions reuse the same
                                                // click lambda.
                                                bookmarkClickAction(
                                                        bookmark = bookmark,
                                                        env = env,
                                                        viewModel = viewModel
                                                )
                                        },
                                onLongPress = { showMenu.value = true }
                        )
                        // Opened only by a long press, and closed by dismissal.
                        DropdownMenu(
                                expanded = showMenu.value,
                                onDismissRequest = { showMenu.value = false }
                        ) {
                                // Gets the state holder rather than its value, so the menu content
                                // can close the menu itself.
                                bookmarkMenuContent(
                                        showMenu = showMenu,
                                        bookmark = bookmark,
                                        context = context,
                                        scope = scope,
                                        apiPreferences = apiPreferences,
                                        viewModel = viewModel,
                                        env = env
                                )
                        }
                }
    }
}
