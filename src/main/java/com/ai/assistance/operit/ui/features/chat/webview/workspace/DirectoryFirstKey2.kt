/*
 * Sort key that puts directories first, since false sorts before true.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

internal object DirectoryFirstKey2 : ((DirectoryEntry) -> Comparable<*>) {
    override fun invoke(it: DirectoryEntry): Boolean = !it.isDirectory
}
