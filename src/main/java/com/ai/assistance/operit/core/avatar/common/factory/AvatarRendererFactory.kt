package com.ai.assistance.operit.core.avatar.common.factory

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel

/** Picks the composable that draws an avatar model; null when none fits the model. */
interface AvatarRendererFactory {
    @Composable
    fun createRenderer(model: AvatarModel): (@Composable (modifier: Modifier, controller: AvatarController) -> Unit)?
}
