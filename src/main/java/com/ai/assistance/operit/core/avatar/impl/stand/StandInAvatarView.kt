package com.ai.assistance.operit.core.avatar.impl.stand

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel

/**
 * Stand-in drawing shared by the avatar renderers (no 3D/animation engine here): the model's name
 * and the animation the controller plays; [onRendered] runs once it is shown.
 */
@Composable
fun StandInAvatarView(modifier: Modifier, model: AvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    val animation = controller.currentAnimation.value
    Box(modifier, contentAlignment = Alignment.Center) {
        Text(if (animation == null) model.name else "${model.name} · $animation")
    }
    LaunchedEffect(model) { onRendered() }
}
