/*
 * Maps a list index to the key of items[index]; out-of-range indices throw.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

class PackageDetailsItemKey(
    private val key: (Any) -> Any,
    private val items: List<PackageContent>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
