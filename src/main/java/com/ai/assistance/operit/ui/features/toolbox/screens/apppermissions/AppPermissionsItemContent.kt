/*
 * Draws one row of a lazy permission list. invoke reads the PermissionInfo at the given index and
 * draws it with PermissionItem in this instance's group color. Its click handler passes the
 * permission, the context and four caller-owned state holders to togglePermission: the selected
 * app, that app's permissions, the error message and the error flag. Every row shares these
 * holders, so a click on any row can update them.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

internal class AppPermissionsItemContent(
    private val items: List<PermissionInfo>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val groupColors: Map<String, Color>,
    private val group: String,
    private val selectedAppDelegate: MutableState<AppPermissionInfo?>,
    private val selectedAppPermissionsDelegate: MutableState<List<PermissionInfo>>,
    private val errorMessageDelegate: MutableState<String?>,
    private val showErrorDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        val permission = items[index]
        // remember is keyed only on scope, permission and context, so the same lambda survives
        // recomposition while these stay equal; the state-holder fields are not keys and are read
        // through the instance that first built the lambda.
        val onClick = remember(coroutineScope, permission, context) {
            {
                togglePermission(
                    coroutineScope,
                    permission,
                    context,
                    selectedAppDelegate,
                    selectedAppPermissionsDelegate,
                    errorMessageDelegate,
                    showErrorDelegate
                )
            }
        }
        // The color comes from the group fixed for this instance, not from permission.group; a
        // group missing from groupColors gets gray.
        val value: Color? = groupColors[group]
        PermissionItem(
            permission,
            onClick,
            (value ?: Color.Gray)
        )
    }
}
