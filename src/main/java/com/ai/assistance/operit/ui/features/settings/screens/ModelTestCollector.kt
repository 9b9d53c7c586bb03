/*
 * Holds a private invoke with an empty body, so calls do nothing.
 */
package com.ai.assistance.operit.ui.features.settings.screens

private class ModelTestCollector {

    suspend operator fun invoke(value: String) {
    }
}
