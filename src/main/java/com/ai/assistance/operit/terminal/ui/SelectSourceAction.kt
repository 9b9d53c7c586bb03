/*
 * Row-click callback that selects the bound mirror source by writing its id into the shared
 * selected-id state.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.terminal.data.MirrorSource

/** 选择镜像源
 *
 * @param source 镜像源
 * @param selectedId 已选中的镜像源ID
 */
internal class SelectSourceAction(
    private val source: MirrorSource,
    private val selectedId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state lets composables that read it recompose.
        selectedId.value = source.id
    }
}
