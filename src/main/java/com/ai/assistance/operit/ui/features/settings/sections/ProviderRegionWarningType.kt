/*
 * Lists the two kinds of provider region warning: overseas and international proxy.
 */
package com.ai.assistance.operit.ui.features.settings.sections

enum class ProviderRegionWarningType {
    OVERSEAS,
    INTERNATIONAL_PROXY
}
