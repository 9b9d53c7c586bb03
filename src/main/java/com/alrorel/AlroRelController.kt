package com.alrorel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

private const val TAG = "DBController"

@Composable
fun rememberAlroRelController(): AlroRelController {
    val scope = rememberCoroutineScope()
    // Remembered once per composition; the scope is cancelled when this call leaves the
    // composition.
    return remember { AlroRelController(scope) }
}

/**
 * Stand-in controller of the AlroRel skeletal renderer (the native skeleton engine is not
 * available here): it only holds the loaded model. [scope] is the composition's scope the engine's
 * loading work would run in.
 */
class AlroRelController(val scope: CoroutineScope) {
    var model by mutableStateOf<AlroRelModel?>(null)
        private set

    fun load(model: AlroRelModel) {
        this.model = model
    }
}
