/*
 * Name and .gltf/.glb/.vrm path; detectModel picks it only when the folder holds no .pmx/.pmd.
 */
package com.ai.assistance.operit.core.avatar.impl.gltf.model

import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType

/** A GLTF avatar read from [filePath]. */
data class GltfAvatarModel(override val name: String, override val filePath: String) : AvatarModel {
    /**
     * A getter, so type stays out of equals and copy.
     */
    override val type: AvatarType get() = AvatarType.GLTF
}
