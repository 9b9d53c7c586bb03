/*
 * Name and .mp4 path; detectModel picks it only when no 3D or skeletal file matched.
 */
package com.ai.assistance.operit.core.avatar.impl.mp4.model

import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType

/** A MP4 avatar read from [filePath]. */
data class Mp4AvatarModel(override val name: String, override val filePath: String) : AvatarModel {
    /**
     * A getter, so type stays out of equals and copy.
     */
    override val type: AvatarType get() = AvatarType.MP4
}
