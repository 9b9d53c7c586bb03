/*
 * Sort key that orders largest first by negating size, so 500 becomes -500.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

internal object SizeKey : ((DirectoryEntry) -> Comparable<*>) {
    override fun invoke(it: DirectoryEntry): Long = -it.size
}
