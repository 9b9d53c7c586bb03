/*
 * Renders avatars through AvatarRendererFactoryImpl inside a Compose test rule. A model whose type
 * says FBX but whose class is not of that type gets null from createRenderer. A GltfAvatarModel
 * gets a composable, which is invoked with a test controller. The controller keeps the current
 * animation in Compose state, so playAnimation("wave") makes the renderer recompose and its text
 * change from "Robot" to "Robot · wave".
 */
package com.ai.assistance.operit.core.avatar

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.ai.assistance.operit.core.avatar.common.control.AvatarController
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.model.AvatarType
import com.ai.assistance.operit.core.avatar.impl.factory.AvatarRendererFactoryImpl
import com.ai.assistance.operit.core.avatar.impl.gltf.model.GltfAvatarModel
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AvatarRendererFactoryImplTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * currentAnimation returns the same state object that playAnimation writes, so a renderer
     * reading it sees every change.
     */
    private val controller = object : AvatarController {
        val animation = mutableStateOf<String?>(null)
        override val currentAnimation: State<String?> get() = animation
        override fun playAnimation(name: String?) { animation.value = name }
    }

    @Test
    fun factoryPicksTheRendererOfTheModelTypeAndRefusesAMismatch() {
        // A model claiming a type its class does not belong to gets no renderer.
        val mislabelled = object : AvatarModel {
            override val name = "Fake"
            override val type = AvatarType.FBX
            override val filePath = "/fake.fbx"
        }
        // Starts as Unit rather than null, so assertNull proves createRenderer actually ran and
        // returned null.
        var refused: Any? = Unit
        composeRule.setContent {
            val factory = AvatarRendererFactoryImpl()
            refused = factory.createRenderer(mislabelled)
            // The renderer is only invoked if the factory returned one.
            factory.createRenderer(GltfAvatarModel("Robot", "/models/robot.glb"))?.invoke(Modifier, controller)
        }
        composeRule.onNodeWithText("Robot").assertExists()
        assertNull(refused)
        // Called outside composition; the rule waits for idle before onNodeWithText, so the
        // recomposed text can be found.
        controller.playAnimation("wave")
        composeRule.onNodeWithText("Robot · wave").assertExists()
    }
}
