/*
 * Name and .pmx/.pmd path; detectModel checks for this kind of file before any other.
 */
package com.ai.assistance.operit.core.avatar.impl.mmd.model

import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType

/** A MMD avatar read from [filePath]. */
data class MmdAvatarModel(override val name: String, override val filePath: String) : AvatarModel {
    /**
     * A getter, so type stays out of equals and copy.
     */
    override val type: AvatarType get() = AvatarType.MMD
}
