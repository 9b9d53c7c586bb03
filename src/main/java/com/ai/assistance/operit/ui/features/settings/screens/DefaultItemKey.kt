/*
 * Builds a key function that returns null for every item.
 */
package com.ai.assistance.operit.ui.features.settings.screens

private fun DefaultItemKey() = fun(item : Any): Any? {
        return null
    }
