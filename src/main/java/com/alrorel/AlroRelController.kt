package com.alrorel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

private const val TAG = "DBController"

@Composable
fun rememberAlroRelController(): AlroRelController {
    val scope = rememberCoroutineScope()
    // Remembered once per composition; the scope is cancelled when this call leaves the
    // composition.
    return remember { AlroRelController(scope) }
}
