package com.ai.assistance.operit.core.avatar.impl.mmd.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.impl.mmd.model.MmdAvatarModel
import com.ai.assistance.operit.core.avatar.impl.stand.StandInAvatarView

/** Stand-in renderer: no MMD decoder is available here, so it shows the model's name and current animation. */
@Composable
fun MmdRenderer(modifier: Modifier, model: MmdAvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    StandInAvatarView(modifier, model, controller, onRendered)
}
