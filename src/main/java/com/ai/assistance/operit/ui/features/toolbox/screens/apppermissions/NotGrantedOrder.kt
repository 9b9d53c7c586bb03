/*
 * Sort key of the negated granted flag; false sorts before true, so granted permissions come
 * first.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal object NotGrantedOrder : (PermissionInfo) -> Comparable<*> {
    override fun invoke(permission: PermissionInfo): Comparable<*> {
        return !permission.granted
    }
}
