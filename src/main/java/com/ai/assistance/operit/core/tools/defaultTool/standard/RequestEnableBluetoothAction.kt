/*
 * Builds a suspend action that shows the system prompt asking the user to turn Bluetooth on.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import kotlinx.coroutines.CoroutineScope

/**
 * The new-task flag lets a non-Activity context start the prompt.
 */
internal fun StandardSystemOperationTools.requestEnableBluetoothAction(): suspend CoroutineScope.() -> Unit =
    {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(enableBtIntent)
    }
