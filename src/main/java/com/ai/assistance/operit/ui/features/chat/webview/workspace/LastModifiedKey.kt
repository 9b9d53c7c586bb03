/*
 * Sort key that orders newest first by negating the parsed modification time.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

internal object LastModifiedKey : ((DirectoryEntry) -> Comparable<*>) {
    override fun invoke(it: DirectoryEntry): Long = -parseLastModified(it.lastModified)
}
