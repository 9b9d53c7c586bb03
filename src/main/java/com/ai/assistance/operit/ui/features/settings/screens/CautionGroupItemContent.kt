/*
 * Draws the ASK permission group as one lazy-list item. On each run it keeps only the tool names
 * that toolPermissions maps to ASK and passes them, with allTools, to PermissionGroup. Changes
 * from the group go to a new CautionToolPermissionLambda that shares the same map, scope and
 * permission system.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.CoroutineScope

internal class CautionGroupItemContent(
    private val allTools: List<String>,
    private val toolPermissions: SnapshotStateMap<String, PermissionLevel>,
    private val scope: CoroutineScope,
    private val toolPermissionSystem: ToolPermissionSystem
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(it: LazyItemScope, composer: Composer, i: Int) {
        sourceInformation(composer, "C161@6927L322:ToolPermissionSettingsScreen.kt#xb2wph")
        // Skips only if composer.skipping is true and i masked with 0x51 equals 16: i = 80 gives
        // 16 and can skip, while i = 1 gives 1 and always runs.
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-529046307, i, -1, "com.ai.assistance.operit.ui.features.settings.screens.ToolPermissionSettingsScreen.<anonymous>.<anonymous> (ToolPermissionSettingsScreen.kt:161)")
        }
        // Because the map is read here, a tool moving into or out of ASK makes this item recompose
        // with the new key set.
        PermissionGroup(
            level = PermissionLevel.ASK,
            allTools = allTools,
            permissions = toolPermissions.filterValues { it == PermissionLevel.ASK }.keys,
            onPermissionChange = CautionToolPermissionLambda(toolPermissions, scope, toolPermissionSystem),
            composer,
            582
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
