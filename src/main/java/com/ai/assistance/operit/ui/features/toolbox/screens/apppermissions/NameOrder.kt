/*
 * Sort key that returns the permission's name, so comparing keys orders permissions by name.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal object NameOrder : (PermissionInfo) -> Comparable<*> {
    override fun invoke(permission: PermissionInfo): Comparable<*> {
        return permission.name
    }
}
