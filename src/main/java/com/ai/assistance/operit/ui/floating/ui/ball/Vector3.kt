package com.ai.assistance.operit.ui.floating.ui.ball

/** A point of a particle's orbit in ball-radius units; z <= 0 is in front of the ball. */
data class Vector3(val x: Float, val y: Float, val z: Float)
