package com.ai.assistance.operit.core.avatar.impl.alrorel.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.common.model.ISkeletalAvatarModel
import com.ai.assistance.operit.core.avatar.impl.stand.StandInAvatarView
import com.alrorel.AlroRelModel
import com.alrorel.rememberAlroRelController

/**
 * Stand-in renderer: loads the skeletal model into the (stand-in) AlroRel controller and shows
 * the model's name and current animation; no skeleton is drawn.
 */
@Composable
fun AlroRelRenderer(modifier: Modifier, model: ISkeletalAvatarModel, controller: AvatarController, onRendered: () -> Unit) {
    val alroRel = rememberAlroRelController()
    LaunchedEffect(model) { alroRel.load(AlroRelModel(model.filePath, model.textureJsonPath, model.textureImagePath)) }
    StandInAvatarView(modifier, model, controller, onRendered)
}
