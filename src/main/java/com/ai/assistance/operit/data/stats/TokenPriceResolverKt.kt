@file:JvmName("TokenPriceResolverKt")

package com.ai.assistance.operit.data.stats

// Joined with the ASCII unit separator so the parts cannot collide
fun tokenPriceConfigKey(providerModel: String, configId: String): String =
    "$providerModel\u001F$configId"
