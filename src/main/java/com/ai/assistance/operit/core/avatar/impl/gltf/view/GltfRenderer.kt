package com.ai.assistance.operit.core.avatar.impl.gltf.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.impl.gltf.model.GltfAvatarModel
import com.ai.assistance.operit.core.avatar.impl.stand.StandInAvatarView

/** Stand-in renderer: no GLTF decoder is available here, so it shows the model's name and current animation. */
@Composable
fun GltfRenderer(modifier: Modifier, model: GltfAvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    StandInAvatarView(modifier, model, controller, onRendered)
}
