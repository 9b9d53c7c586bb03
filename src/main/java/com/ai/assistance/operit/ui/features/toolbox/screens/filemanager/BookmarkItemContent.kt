/*
 * Renders one SAF bookmark from a list as a quick-access chip inside a lazy list item, found by
 * its index. The chip shows as selected when the view model's current environment matches this
 * bookmark's environment string. One boolean state per bookmark decides whether the dropdown menu
 * is expanded, and the long-press action, the dismiss action and the menu content all receive that
 * same state object.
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
import androidx.compose.ui.Alignment

import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel.FileManagerViewModel

import kotlinx.coroutines.CoroutineScope

internal class BookmarkItemContent(
    private val items: List<ApiPreferences.SafBookmark>,
    private val viewModel: FileManagerViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val apiPreferences: ApiPreferences
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must match items.size.
        val bookmark = items[index]
        // Whether the bookmark's context menu is shown
        val suppressClickOnce = remember(bookmark.uri) { mutableStateOf(false) }
        // For example, the name Docs gives repo:Docs; bookmarks with the same name get the same
        // string and show as selected together.
        val repoEnv = remember(bookmark.name) { "repo:${bookmark.name}" }

        // The menu is placed relative to this Box, so it opens from the chip's top-left corner.
        Box(contentAlignment = Alignment.TopStart) {
            QuickAccessChipWithLongPress(
                text = bookmark.name,
                icon = Icons.Default.Folder,
                isSelected = viewModel.currentEnvironment == repoEnv,
                onClick = OpenBookmarkAction(
                    bookmark = bookmark,
                    repoEnv = repoEnv,
                    viewModel = viewModel
                ),
                onLongPress = remember(suppressClickOnce) {
                    ClearSuppressAction(suppressClickOnce)
                }
            )

            DropdownMenu(
                expanded = suppressClickOnce.value,
                onDismissRequest = remember(suppressClickOnce) {
                    CloseMenuAction(suppressClickOnce)
                },
                content = BookmarkMenuContent(
                    coroutineScope = coroutineScope,
                    suppressClickOnce = suppressClickOnce,
                    bookmark = bookmark,
                    context = context,
                    apiPreferences = apiPreferences,
                    viewModel = viewModel,
                    repoEnv = repoEnv
                )
            )
        }
    }
}
