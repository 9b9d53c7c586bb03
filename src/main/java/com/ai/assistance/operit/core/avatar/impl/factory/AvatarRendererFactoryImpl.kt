/*
 * Turns an avatar model into a composable renderer by switching on the model's declared type. Each
 * branch safely casts the model to the class that renderer expects. On success it returns a lambda
 * that captures the cast model and waits for a modifier and controller. On a failed cast it yields
 * null, so the caller gets no renderer.
 */
package com.ai.assistance.operit.core.avatar.impl.factory

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.common.factory.AvatarRendererFactory
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType
import com.ai.assistance.operit.core.avatar.common.model.ISkeletalAvatarModel
import com.ai.assistance.operit.core.avatar.impl.alrorel.view.AlroRelRenderer
import com.ai.assistance.operit.core.avatar.impl.fbx.model.FbxAvatarModel
import com.ai.assistance.operit.core.avatar.impl.fbx.view.FbxRenderer
import com.ai.assistance.operit.core.avatar.impl.gltf.model.GltfAvatarModel
import com.ai.assistance.operit.core.avatar.impl.gltf.view.GltfRenderer
import com.ai.assistance.operit.core.avatar.impl.mmd.model.MmdAvatarModel
import com.ai.assistance.operit.core.avatar.impl.mmd.view.MmdRenderer
import com.ai.assistance.operit.core.avatar.impl.mp4.model.Mp4AvatarModel
import com.ai.assistance.operit.core.avatar.impl.mp4.view.Mp4Renderer
import com.ai.assistance.operit.core.avatar.impl.webp.model.WebPAvatarModel
import com.ai.assistance.operit.core.avatar.impl.webp.view.WebPRenderer

/**
 * A concrete implementation that knows about specific renderer composables.
 */
class AvatarRendererFactoryImpl : AvatarRendererFactory {

    /**
     * The result depends on type and class agreeing. For example, a model reporting WEBP but built
     * as Mp4AvatarModel makes the `as?` give null, `let` is skipped, and the method returns null
     * rather than throwing.
     */
    @Composable
    override fun createRenderer(model: AvatarModel): (@Composable (modifier: Modifier, controller: AvatarController) -> Unit)? {
        // With no else branch, this `when` expression compiles only while it covers every
        // AvatarType value, so a new type needs its own branch here.
        return when (model.type) {
            // The AlroRel branch casts to the skeletal interface rather than a concrete class,
            // so any model implementing ISkeletalAvatarModel is accepted.
            AvatarType.ALROREL -> (model as? ISkeletalAvatarModel)?.let { m ->
                { modifier, controller -> AlroRelRenderer(modifier, m, controller) {} }
            }
            // The trailing empty braces pass a no-op lambda as each renderer's last argument. The
            // same holds for the branches below.
            AvatarType.WEBP -> (model as? WebPAvatarModel)?.let { m ->
                { modifier, controller -> WebPRenderer(modifier, m, controller) {} }
            }
            AvatarType.MP4 -> (model as? Mp4AvatarModel)?.let { m ->
                { modifier, controller -> Mp4Renderer(modifier, m, controller) {} }
            }
            AvatarType.MMD -> (model as? MmdAvatarModel)?.let { m ->
                { modifier, controller -> MmdRenderer(modifier, m, controller) {} }
            }
            AvatarType.GLTF -> (model as? GltfAvatarModel)?.let { m ->
                { modifier, controller -> GltfRenderer(modifier, m, controller) {} }
            }
            // Every branch follows the same cast-then-wrap pattern, so adding a format means
            // adding one more branch of this shape.
            AvatarType.FBX -> (model as? FbxAvatarModel)?.let { m ->
                { modifier, controller -> FbxRenderer(modifier, m, controller) {} }
            }
        }
    }
}
