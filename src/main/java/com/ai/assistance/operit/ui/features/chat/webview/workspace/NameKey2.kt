/*
 * Case-insensitive name sort key; Locale.ROOT keeps lowercasing the same under any device
 * language.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import java.util.Locale

internal object NameKey2 : ((DirectoryEntry) -> Comparable<*>) {
    override fun invoke(it: DirectoryEntry): Comparable<*> {
        return it.name.lowercase(Locale.ROOT)
    }
}
