package com.ai.assistance.operit.core.avatar.impl.mp4.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.impl.mp4.model.Mp4AvatarModel
import com.ai.assistance.operit.core.avatar.impl.stand.StandInAvatarView

/** Stand-in renderer: no MP4 decoder is available here, so it shows the model's name and current animation. */
@Composable
fun Mp4Renderer(modifier: Modifier, model: Mp4AvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    StandInAvatarView(modifier, model, controller, onRendered)
}
