/*
 * Maps any trend bucket to null and ignores its contents; the result type is Nothing?.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import com.ai.assistance.operit.data.stats.TokenStatsTrendBucket

private object TokenStatsLineChartBucketMapper : Function1<TokenStatsTrendBucket, Nothing?> {
    override fun invoke(it: TokenStatsTrendBucket): Nothing? = null
}
