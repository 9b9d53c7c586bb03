package com.ai.assistance.operit.core.avatar.impl.alrorel.model

import com.ai.assistance.operit.core.avatar.common.model.AvatarType
import com.ai.assistance.operit.core.avatar.common.model.ISkeletalAvatarModel

/** An AlroRel skeletal avatar: skeleton at [filePath], texture atlas and its image beside it. */
data class AlroRelAvatarModel(
    override val name: String,
    override val filePath: String,
    override val textureJsonPath: String,
    override val textureImagePath: String
) : ISkeletalAvatarModel {
    override val type: AvatarType get() = AvatarType.ALROREL
}
