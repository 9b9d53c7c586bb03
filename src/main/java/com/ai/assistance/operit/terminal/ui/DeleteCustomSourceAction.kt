/*
 * Zero-argument click callback that passes the bound mirror source's id to the supplied deletion
 * callback whenever it is invoked.
 */
package com.ai.assistance.operit.terminal.ui

import com.ai.assistance.operit.terminal.data.MirrorSource

/** 删除自定义镜像源
 *
 * @param source 镜像源
 */
internal class DeleteCustomSourceAction(
    private val onDeleteCustomSource: (String) -> Unit,
    private val source: MirrorSource,
) : () -> Unit {
    override fun invoke() = onDeleteCustomSource(source.id)
}
