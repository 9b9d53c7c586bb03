package com.ai.assistance.operit.core.avatar.impl.fbx.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.impl.fbx.model.FbxAvatarModel
import com.ai.assistance.operit.core.avatar.impl.stand.StandInAvatarView

/** Stand-in renderer: no FBX decoder is available here, so it shows the model's name and current animation. */
@Composable
fun FbxRenderer(modifier: Modifier, model: FbxAvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    StandInAvatarView(modifier, model, controller, onRendered)
}
