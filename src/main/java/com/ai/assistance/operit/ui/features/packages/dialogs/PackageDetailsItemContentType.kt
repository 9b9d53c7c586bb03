/*
 * Turns a per-item content-type function into an index-based one via items[index]; out-of-range
 * indices throw.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

class PackageDetailsItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<PackageContent>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
