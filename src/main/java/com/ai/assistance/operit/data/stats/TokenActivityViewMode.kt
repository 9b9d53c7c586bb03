/*
 * Lists the three token activity views: daily, weekly and cumulative.
 */
package com.ai.assistance.operit.data.stats

enum class TokenActivityViewMode {
    DAILY,
    WEEKLY,
    CUMULATIVE
}
