/*
 * Builds one instance of each standard tool class and registers the app's built-in tools with the
 * AIToolHandler. Each tool name is bound to a danger check and to an executor that forwards the
 * AITool to the matching helper. Most tools go through two local helpers, safe and dangerous,
 * which differ in the filter they pass and in whether a description generator can be given. A few
 * tools register directly with their own filter, with a stream, or with a non-suspending executor
 * object. Apart from the constructors, nothing runs until the handler calls an executor.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardChatManagerTool
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardDeviceInfoToolExecutor
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardHttpTools
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardIntentToolExecutor
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardMusicPlaybackTools
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSendBroadcastToolExecutor
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSoftwareSettingsModifyTools
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardTerminalCommandExecutor
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWebVisitTool
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardWorkflowTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.last

/** Registers every built-in tool of the app with the handler, each under the name the AI calls. */
fun registerAllTools(handler: AIToolHandler, context: Context) {
    // Each tool class is built once and captured by every closure below, so all calls of a group
    // reach the same object; for example, every file tool shares fileSystemTools.
    val fileSystemTools = StandardFileSystemTools(context)
    val httpTools = StandardHttpTools(context)
    val systemOperationTools = StandardSystemOperationTools(context)
    val uiTools = StandardUITools(context)
    val musicPlaybackTools = StandardMusicPlaybackTools(context)
    val intentExecutor = StandardIntentToolExecutor(context)
    val broadcastExecutor = StandardSendBroadcastToolExecutor(context)
    val deviceInfoExecutor = StandardDeviceInfoToolExecutor(context)
    val workflowTools = StandardWorkflowTools(context)
    // All four terminal-session tools call methods on this one terminalExecutor instance.
    val terminalExecutor = StandardTerminalCommandExecutor(context)
    val chatManagerTool = StandardChatManagerTool(context)
    val settingsTools = StandardSoftwareSettingsModifyTools(context)
    val webVisitTool = StandardWebVisitTool(context)

    // Registers a suspend tool with RejectAllToolFilter as its danger check and no description
    // generator, and uses the action as the executor that receives the AITool.
    fun safe(name: String, action: suspend (AITool) -> ToolResult) =
            handler.registerSuspendTool(name = name, dangerCheck = RejectAllToolFilter, executor = action)

    // Registers a suspend tool with AcceptAllToolFilter as its danger check and passes description
    // as the descriptionGenerator, but no call below supplies one.
    fun dangerous(name: String, description: ((AITool) -> String)? = null, action: suspend (AITool) -> ToolResult) =
            handler.registerSuspendTool(name = name, dangerCheck = AcceptAllToolFilter, descriptionGenerator = description, executor = action)

    // Permission-prompt texts of the memory tools (their executors belong to the memory store)
    handler.registerToolDescription("delete_memory_link", DeleteMemoryLinkDescription)
    // Only these permission texts are registered for the memory tool names; this function attaches
    // no executor to them.
    handler.registerToolDescription("update_memory_link", UpdateMemoryLinkDescription)
    handler.registerToolDescription("move_memories", MoveMemoriesDescription)

    // Basic
    safe("sleep") { tool ->
        val requested = tool.parameters.find { it.name == "duration_ms" }?.value?.toIntOrNull() ?: 1000
        // A missing or non-numeric duration_ms falls back to 1000, and the value is clamped to
        // 0..10000, so "25000" becomes 10000 and "-5" becomes 0.
        val safeDuration = requested.coerceIn(0, 10_000)
        delayForSafeDuration(safeDuration)
        // Both the requested and the clamped duration go into the result, so it shows when a
        // request was cut down.
        ToolResult(tool.name, true, SleepResultData(requested, safeDuration))
    }
    // These two use the non-suspending registerTool with executor objects instead of lambdas, and
    // each has its own danger-check filter.
    handler.registerTool(name = "ffmpeg_info", dangerCheck = AlwaysFalseToolFilterA, executor = FFmpegInfoToolAction)
    handler.registerTool(name = "device_info", dangerCheck = AlwaysFalseToolFilterB, executor = deviceInfoExecutor)

    // File system
    safe("read_file") { readFile(fileSystemTools, it) }
    safe("read_file_full") { readFileFull(fileSystemTools, it) }
    safe("read_file_part") { readFilePart(fileSystemTools, it) }
    safe("read_file_binary") { readFileBinary(fileSystemTools, it) }
    // Tools that read, list, search, inspect, open or share files use safe. Tools that write,
    // create, delete, edit, copy, move, zip, unzip, make directories or download use dangerous.
    dangerous("write_file") { writeFile(fileSystemTools, it) }
    // coroutineScope hands the action object a scope to run in and does not return until every
    // coroutine launched in that scope has finished.
    dangerous("write_file_binary") { tool -> coroutineScope { WriteFileBinaryAction(fileSystemTools, tool)(this) } }
    dangerous("create_file") { createFileAction(fileSystemTools, it) }
    dangerous("delete_file") { tool -> coroutineScope { DeleteFileAction(fileSystemTools, tool)(this) } }
    dangerous("edit_file") { editFileAction(fileSystemTools, it) }
    // apply_file registers both a stream, fileSystemTools.applyFile, and a plain executor,
    // applyFileAction, under its own danger check, and the handler decides which one serves a
    // call.
    handler.registerSuspendTool(
            name = "apply_file",
            dangerCheck = ToolRegistrationKt_registerAllTools184,
            stream = { fileSystemTools.applyFile(it) },
            executor = { applyFileAction(fileSystemTools, it) }
    )
    safe("list_files") { listFiles(fileSystemTools, it) }
    safe("find_files") { findFilesAction(fileSystemTools, it) }
    safe("grep_code") { grepCode(fileSystemTools, it) }
    safe("grep_context") { GrepContextCall(fileSystemTools, it)() }
    safe("file_info") { fileInfoAction(fileSystemTools, it) }
    safe("file_exists") { fileExistsTool(fileSystemTools, it) }
    dangerous("make_directory") { makeDirectoryTool(fileSystemTools, it) }
    dangerous("copy_file") { copyFileTool(fileSystemTools, it) }
    dangerous("move_file") { moveFileTool(fileSystemTools, it) }
    dangerous("zip_files") { zipFilesAction(fileSystemTools, it) }
    dangerous("unzip_files") { UnzipFilesCall(fileSystemTools, it)() }
    safe("open_file") { openFileAction(fileSystemTools, it) }
    safe("share_file") { ShareFileCall(fileSystemTools, it)() }
    dangerous("download_file") { DownloadFileCall(fileSystemTools, it)() }

    // HTTP
    dangerous("http_request") { httpRequestTool(httpTools, it) }
    // The stream wraps httpRequestStreamTool in a new flow, so the request starts only when that
    // flow is collected and starts again on each collection. The executor collects it to the end
    // and keeps only the last emitted result, and last() throws if nothing is emitted.
    handler.registerSuspendTool(
            name = "http_request_stream",
            dangerCheck = ToolRegistrationKt_registerAllTools189,
            stream = { tool -> kotlinx.coroutines.flow.flow { emitAll(httpRequestStreamTool(httpTools, tool)) } },
            executor = { tool -> httpRequestStreamTool(httpTools, tool).last() }
    )
    // Of the HTTP tools, only manage_cookies and visit_web use safe; http_request and
    // multipart_request use dangerous, and the stream tool has its own filter.
    dangerous("multipart_request") { multipartRequestTool(httpTools, it) }
    safe("manage_cookies") { manageCookiesTool(httpTools, it) }
    safe("visit_web") { webVisitTool.visitWeb(it) }

    // Notifications and toasts
    safe("toast") { ToastCall(systemOperationTools, it)() }
    safe("send_notification") { SendNotificationCall(systemOperationTools, it)() }
    safe("get_notifications") { tool -> coroutineScope { GetNotificationsAction(systemOperationTools, tool)(this) } }

    // Apps and system
    safe("list_installed_apps") { tool -> coroutineScope { ListInstalledAppsAction(systemOperationTools, tool)(this) } }
    // start_app and the read-only queries use safe, while stop_app, install_app, uninstall_app and
    // modify_system_setting use dangerous.
    safe("start_app") { tool -> coroutineScope { StartAppAction(systemOperationTools, tool)(this) } }
    dangerous("stop_app") { tool -> coroutineScope { StopAppAction(systemOperationTools, tool)(this) } }
    dangerous("install_app") { installAppAction(systemOperationTools, it) }
    dangerous("uninstall_app") { tool -> coroutineScope { UninstallAppAction(systemOperationTools, tool)(this) } }
    safe("get_app_usage_time") { tool -> coroutineScope { GetAppUsageTimeAction(systemOperationTools, tool)(this) } }
    safe("get_system_setting") { getSystemSettingAction(systemOperationTools, it) }
    dangerous("modify_system_setting") { modifySystemSettingAction(systemOperationTools, it) }
    // Intents and broadcasts go through their own executor objects built above, not through
    // systemOperationTools.
    dangerous("execute_intent") { runIntentTool(intentExecutor, it) }
    dangerous("send_broadcast") { runSendBroadcastTool(broadcastExecutor, it) }
    safe("get_device_location") { tool -> coroutineScope { GetDeviceLocationAction(systemOperationTools, tool)(this) } }

    // Bluetooth and BLE
    safe("get_bluetooth_state") { getBluetoothStateTool(systemOperationTools, it) }
    safe("request_bluetooth_permission") { tool -> coroutineScope { RequestBluetoothPermissionAction(systemOperationTools, tool)(this) } }
    safe("request_enable_bluetooth") { requestEnableBluetoothTool(systemOperationTools, it) }
    safe("scan_bluetooth_devices") { scanBluetoothDevicesTool(systemOperationTools, it) }
    safe("list_bluetooth_bonded_devices") { listBluetoothBondedDevicesTool(systemOperationTools, it) }
    // Bluetooth and BLE tools that connect, listen, accept, send or write use dangerous. Tools
    // that query state, request permission or enabling, scan, read, subscribe or close use safe.
    dangerous("connect_bluetooth") { connectBluetoothTool(systemOperationTools, it) }
    dangerous("listen_bluetooth") { listenBluetoothTool(systemOperationTools, it) }
    dangerous("accept_bluetooth") { acceptBluetoothTool(systemOperationTools, it) }
    dangerous("send_bluetooth") { sendBluetoothTool(systemOperationTools, it) }
    safe("read_bluetooth") { readBluetoothTool(systemOperationTools, it) }
    dangerous("send_and_read_bluetooth") { sendAndReadBluetoothTool(systemOperationTools, it) }
    safe("close_bluetooth") { closeBluetoothTool(systemOperationTools, it) }
    dangerous("connect_ble") { connectBleTool(systemOperationTools, it) }
    safe("discover_ble_services") { discoverBleServicesTool(systemOperationTools, it) }
    safe("read_ble_characteristic") { readBleCharacteristicTool(systemOperationTools, it) }
    dangerous("write_ble_characteristic") { writeBleCharacteristicTool(systemOperationTools, it) }
    dangerous("write_and_read_ble_characteristic") { writeAndReadBleCharacteristicTool(systemOperationTools, it) }
    safe("subscribe_ble_characteristic") { subscribeBleCharacteristicTool(systemOperationTools, it) }
    safe("read_ble_notifications") { readBleNotificationsTool(systemOperationTools, it) }

    // Screen automation
    safe("get_page_info") { getPageInfoWithVisibility(uiTools, it) }
    // tap, click_element, long_press and capture_screenshot register directly with their own
    // danger-check filters. The other screen actions use dangerous, and get_page_info uses safe.
    handler.registerSuspendTool(name = "tap", dangerCheck = ToolRegistrationKt_registerAllTools192) { tool -> coroutineScope { TapAction(tool, uiTools)(this) } }
    handler.registerSuspendTool(name = "click_element", dangerCheck = ToolRegistrationKt_registerAllTools199) { tool -> coroutineScope { ClickElementAction(tool, uiTools)(this) } }
    handler.registerSuspendTool(name = "long_press", dangerCheck = AcceptAllToolFilter2) { tool -> coroutineScope { LongPressAction(tool, uiTools)(this) } }
    dangerous("swipe") { swipeWithVisibility(it, uiTools) }
    dangerous("press_key") { pressKeyWithVisibility(it, uiTools) }
    dangerous("set_input_text") { setInputTextWithVisibility(uiTools, it) }
    handler.registerSuspendTool(name = "capture_screenshot", dangerCheck = ToolRegistrationKt_registerAllTools19) { captureScreenshotWithVisibility(uiTools, it) }
    dangerous("run_ui_subagent") { runUiSubAgentTool(uiTools, it) }

    // Terminal sessions (shared with the terminal screen)
    safe("create_terminal_session") { terminalExecutor.createOrGetSession(it) }
    // Of the four terminal tools, only execute_in_terminal_session uses dangerous; create, close
    // and screen reading use safe.
    dangerous("execute_in_terminal_session") { terminalExecutor.executeCommandInSession(it) }
    safe("close_terminal_session") { terminalExecutor.closeSession(it) }
    safe("get_terminal_session_screen") { terminalExecutor.getSessionScreen(it) }

    // Chats (the chat screen's store)
    safe("start_chat_service") { runStartChatService(chatManagerTool, it) }
    safe("stop_chat_service") { stopChatServiceTool(chatManagerTool, it) }
    safe("create_new_chat") { createNewChatTool(chatManagerTool, it) }
    safe("list_chats") { listChatsTool(chatManagerTool, it) }
    safe("find_chat") { FindChatLambda(chatManagerTool, it)() }
    safe("switch_chat") { SwitchChatLambda(chatManagerTool, it)() }
    safe("update_chat_title") { UpdateChatTitleLambda(chatManagerTool, it)() }
    // delete_chat is the only chat tool registered through dangerous.
    dangerous("delete_chat") { DeleteChatLambda(chatManagerTool, it)() }
    safe("get_chat_messages") { getChatMessages(chatManagerTool, it) }
    safe("get_chat_messages_range") { getChatMessagesRange(chatManagerTool, it) }
    safe("send_message_to_ai") { SendMessageToAiLambda(chatManagerTool, it)() }
    safe("call_chat_model") { CallChatModelLambda(chatManagerTool, it)() }
    safe("agent_status") { AgentStatusLambda(chatManagerTool, it)() }
    safe("list_chat_character_cards") { listCharacterCards(chatManagerTool, it) }

    // App settings
    safe("list_model_configs") { listModelConfigsTool(it, settingsTools) }
    // Settings tools that create, update, delete or set a configuration use dangerous. Listing,
    // reading, testing and restart_mcp_with_logs use safe.
    dangerous("create_model_config") { settingsTools.createModelConfigTool(it) }
    dangerous("update_model_config") { settingsTools.updateModelConfigTool(it) }
    dangerous("delete_model_config") { settingsTools.deleteModelConfigTool(it) }
    safe("test_model_config_connection") { settingsTools.testModelConfigConnectionTool(it) }
    safe("list_function_model_configs") { settingsTools.listFunctionModelConfigsTool(it) }
    safe("get_function_model_config") { settingsTools.getFunctionModelConfigTool(it) }
    dangerous("set_function_model_config") { settingsTools.setFunctionModelConfigTool(it) }
    safe("get_character_card") { settingsTools.getCharacterCardTool(it) }
    safe("list_character_cards") { settingsTools.listCharacterCardsTool(it) }
    safe("get_speech_services_config") { getSpeechServicesConfigTool(it, settingsTools) }
    dangerous("set_speech_services_config") { setSpeechServicesConfigTool(it, settingsTools) }
    safe("test_tts_playback") { testTtsPlaybackTool(it, settingsTools) }
    safe("restart_mcp_with_logs") { restartMcpWithLogsTool(it, settingsTools) }

    // Music playback
    safe("play_music") { playMusicTool(musicPlaybackTools, it) }
    // Every music tool, including seek and volume, is registered through safe.
    safe("play_music_queue") { PlayQueueLambda(musicPlaybackTools, it)() }
    safe("pause_music") { tool -> coroutineScope { PauseMusicAction(musicPlaybackTools, tool)(this) } }
    safe("resume_music") { musicResumeTool(musicPlaybackTools, it) }
    safe("seek_music") { tool -> coroutineScope { SeekMusicAction(musicPlaybackTools, tool)(this) } }
    safe("stop_music") { stopMusicPlayback(musicPlaybackTools, it) }
    safe("set_music_volume") { setVolumeTool(musicPlaybackTools, it) }
    safe("music_playback_status") { musicPlaybackStatusTool(musicPlaybackTools, it) }

    // Workflows
    dangerous("create_workflow") { createWorkflowTool(workflowTools, it) }
    // Only the two workflow readers use safe; every tool that creates, changes, enables, disables,
    // deletes or triggers a workflow uses dangerous.
    safe("get_all_workflows") { listWorkflowsTool(workflowTools, it) }
    safe("get_workflow") { getWorkflowTool(workflowTools, it) }
    dangerous("update_workflow") { updateWorkflowTool(workflowTools, it) }
    dangerous("patch_workflow") { patchWorkflowTool(workflowTools, it) }
    dangerous("enable_workflow") { enableWorkflowTool(workflowTools, it) }
    dangerous("disable_workflow") { disableWorkflowTool(workflowTools, it) }
    dangerous("delete_workflow") { deleteWorkflowTool(workflowTools, it) }
    dangerous("trigger_workflow") { triggerWorkflowTool(workflowTools, it) }
}
