/*
 * Name and .fbx path that AvatarRepository.detectModel finds in a model folder.
 */
package com.ai.assistance.operit.core.avatar.impl.fbx.model

import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType

/** A FBX avatar read from [filePath]. */
data class FbxAvatarModel(override val name: String, override val filePath: String) : AvatarModel {
    /**
     * A getter, so type stays out of equals and copy.
     */
    override val type: AvatarType get() = AvatarType.FBX
}
