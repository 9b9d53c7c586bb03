package com.ai.assistance.operit.core.avatar.common.model

/** Kinds of avatar the app can show; each has its own renderer. */
enum class AvatarType { ALROREL, WEBP, MP4, MMD, GLTF, FBX }

/** An avatar: its name, its kind and the file it is drawn from. */
interface AvatarModel {
    val name: String
    val type: AvatarType
    val filePath: String
}

/** An avatar drawn from a skeleton with textures. */
interface ISkeletalAvatarModel : AvatarModel {
    val textureJsonPath: String
    val textureImagePath: String
}
