/*
 * Keeps one ParticleSystem across recompositions, built once from the first particleCount.
 */
package com.ai.assistance.operit.ui.floating.ui.ball

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberParticleSystem(particleCount: Int = 2): ParticleSystem {
    return remember { ParticleSystem(particleCount) }
}
