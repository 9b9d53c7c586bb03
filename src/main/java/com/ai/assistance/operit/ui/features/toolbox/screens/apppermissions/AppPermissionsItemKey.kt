/*
 * Turns an (index, item) key function into an index-only one by first looking up the item in
 * items.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal class AppPermissionsItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<PermissionInfo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
