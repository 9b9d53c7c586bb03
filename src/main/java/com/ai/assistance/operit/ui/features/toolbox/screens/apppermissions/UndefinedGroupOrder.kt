/*
 * Sort key that maps the group "undefined" to 1 and every other group to 0, so ascending order
 * puts undefined permissions last.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal object UndefinedGroupOrder : (PermissionInfo) -> Comparable<*> {
    override fun invoke(permission: PermissionInfo): Comparable<*> {
        return if (permission.group == "undefined") 1 else 0
    }
}
