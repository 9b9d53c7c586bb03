/*
 * Radio-button callback that selects the bound mirror source by writing its id into the same
 * shared selected-id state the row click uses.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.terminal.data.MirrorSource

/** 选择镜像源
 *
 * @param source 镜像源
 * @param selectedId 已选中的镜像源ID
 */
internal class SelectSourceRadioAction(
    private val source: MirrorSource,
    private val selectedId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Selecting the already chosen source writes the same id again, so the selection stays as
        // it was.
        selectedId.value = source.id
    }
}
