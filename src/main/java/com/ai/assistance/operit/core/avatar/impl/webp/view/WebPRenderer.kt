package com.ai.assistance.operit.core.avatar.impl.webp.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.impl.webp.model.WebPAvatarModel
import com.ai.assistance.operit.core.avatar.impl.stand.StandInAvatarView

/** Stand-in renderer: no WEBP decoder is available here, so it shows the model's name and current animation. */
@Composable
fun WebPRenderer(modifier: Modifier, model: WebPAvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    StandInAvatarView(modifier, model, controller, onRendered)
}
