/*
 * Name and .webp path; detectModel tries it last, after every other kind.
 */
package com.ai.assistance.operit.core.avatar.impl.webp.model

import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType

/** A WEBP avatar read from [filePath]. */
data class WebPAvatarModel(override val name: String, override val filePath: String) : AvatarModel {
    /**
     * A getter, so type stays out of equals and copy.
     */
    override val type: AvatarType get() = AvatarType.WEBP
}
