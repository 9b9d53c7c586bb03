/*
 * Draws one saved bookmark as a quick-path chip inside a lazy list item, with a dropdown menu in
 * the same Box. A tap passes the bookmark's environment id and the shared environment, loading,
 * file-list and path states to fileBrowserQuickPathClick. A long press opens the menu, whose
 * content gets those same states plus preferences and the initial path. The chip shows as active
 * while the shared environment equals this bookmark's id.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.CoroutineScope

/** Renders one bookmark quick-path chip plus its long-press menu. */
@Composable
fun LazyItemScope.FileBrowserBookmarkItem(
        items: List<ApiPreferences.SafBookmark>,
        index: Int,
        coroutineScope: CoroutineScope,
        toolHandler: AIToolHandler,
        currentEnvironment: MutableState<String?>,
        isLoading: MutableState<Boolean>,
        fileList: MutableState<List<AIToolHandler.FileListEntry>>,
        currentPath: MutableState<String>,
        context: Context,
        apiPreferences: ApiPreferences,
        initialPath: String
    ) {
        // index must be within the bounds of items, or the list lookup throws
        // IndexOutOfBoundsException.
        val bookmark = items[index]
        // Menu visibility is keyed on the bookmark URI, so a different bookmark landing in this
        // slot starts with the menu closed.
        val bookmarkShowMenu = remember(bookmark.uri) { mutableStateOf(false) }
        // The id is the bookmark name prefixed with "repo:", e.g. name docs gives repo:docs, so
        // bookmarks with equal names map to the same id.
        val bookmarkEnv = remember(bookmark.name) { "repo:${bookmark.name}" }
        Box(contentAlignment = Alignment.TopStart) {
        QuickPathChipWithLongPress(
                entry = QuickPathEntry(bookmark.name, "/", Icons.Default.Folder),
                isActive = currentEnvironment.value == bookmarkEnv,
                onClick = remember(bookmarkEnv, coroutineScope, toolHandler) { {
                    // Remembering this lambda on the id, scope and tool handler keeps one instance
                    // across recompositions until one of those changes.
                    fileBrowserQuickPathClick(
                        currentEnvironment = bookmarkEnv,
                        currentEnvironmentState = currentEnvironment,
                        coroutineScope = coroutineScope,
                        isLoadingState = isLoading,
                        toolHandler = toolHandler,
                        fileListState = fileList,
                        currentPathState = currentPath
                    )
                } },
                onLongPress = remember(bookmarkShowMenu) { { bookmarkShowMenu.value = true } }
                )
        // The menu sits next to the chip in the top-start aligned Box, so it anchors at the chip's
        // corner.
        DropdownMenu(
                expanded = bookmarkShowMenu.value,
                onDismissRequest = remember(bookmarkShowMenu) { { bookmarkShowMenu.value = false } }
        ) {
                // Passing bookmarkShowMenu lets the content change the menu's visibility.
                fileBrowserBookmarkMenuContent(
                        bookmarkShowMenu = bookmarkShowMenu,
                        bookmark = bookmark,
                        context = context,
                        coroutineScope = coroutineScope,
                        apiPreferences = apiPreferences,
                        bookmarkEnv = bookmarkEnv,
                        toolHandler = toolHandler,
                        initialPath = initialPath,
                        currentEnvironment = currentEnvironment,
                        isLoading = isLoading,
                        fileList = fileList,
                        currentPath = currentPath
                )
        }
    }
}
