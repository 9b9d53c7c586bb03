/*
 * A single lazily created main-looper Handler, shared by every service instance.
 */
package com.ai.assistance.operit.api.chat

import android.os.Handler
import android.os.Looper

private val AIForegroundService.mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
