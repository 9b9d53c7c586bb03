package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A memory folder ("a/b") and its subfolders, for the memory-folder picker. */
data class FolderNode(
    val path: String,
    val name: String = path.substringAfterLast('/'),
    val children: List<FolderNode> = emptyList()
)

/** The folders below [path] (at any depth) among [allPaths]. */
fun getSubfolders(path: String, allPaths: List<String>): List<String> =
    allPaths.filter { it.startsWith("$path/") }

/**
 * Adds [node]'s row (checkbox, name, expand arrow when it has subfolders) and, when expanded, its
 * subfolders' rows, indented by depth.
 */
fun renderFolderTree(
    scope: LazyListScope,
    node: FolderNode,
    selectedFolders: Set<String>,
    expandedPaths: Set<String>,
    folderPaths: List<String>,
    onToggleSelection: (String) -> Unit,
    onToggleExpanded: (String) -> Unit
) {
    val isExpanded = node.path in expandedPaths
    scope.item(key = "folder:" + node.path) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = selectionAction(node, onToggleSelection))
                .padding(start = (node.path.count { it == '/' } * 16).dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(checked = node.path in selectedFolders, onCheckedChange = { onToggleSelection(node.path) })
            Text(node.name, modifier = Modifier.weight(1f))
            if (node.children.isNotEmpty()) {
                IconButton(onClick = expandAction(node, onToggleExpanded)) {
                    Icon(if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null, modifier = Modifier.size(20.dp))
                }
            } else {
                Spacer(Modifier.width(48.dp))
            }
        }
    }
    if (isExpanded) {
        node.children.forEach {
            renderFolderTree(scope, it, selectedFolders, expandedPaths, folderPaths, onToggleSelection, onToggleExpanded)
        }
    }
}
