/*
 * Sort key that returns a permission's group unchanged, so permissions with equal groups sit
 * together.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal object GroupOrder : (PermissionInfo) -> Comparable<*> {
    override fun invoke(permission: PermissionInfo): Comparable<*> {
        return permission.group
    }
}
