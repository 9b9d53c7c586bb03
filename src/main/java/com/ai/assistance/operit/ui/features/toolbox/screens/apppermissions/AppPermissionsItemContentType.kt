/*
 * Gives every row a null content type; items[index] still throws on an out-of-range index.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal class AppPermissionsItemContentType(
    private val items: List<PermissionInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
