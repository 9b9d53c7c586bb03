package com.ai.assistance.operit.core.avatar.common.control

import androidx.compose.runtime.State

/** Drives an avatar renderer: the animation it plays now. */
interface AvatarController {
    val currentAnimation: State<String?>

    fun playAnimation(name: String?)
}
