package com.ai.assistance.operit

import android.app.Application
import java.io.File
import java.lang.reflect.Modifier

/**
 * The application Robolectric starts for every test (robolectric.properties). Robolectric keeps one
 * class loader for a whole run and gives each test a fresh data directory, so the app's getInstance
 * singletons would stay bound to an earlier test's context and files. This clears them before each
 * test's application starts. The preferencesDataStore delegates stay: DataStore allows one active
 * store per file, and coroutines of an earlier test may still hold theirs.
 */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        singletonHolders.forEach { name ->
            runCatching { clearSingletons(Class.forName(name, false, javaClass.classLoader)) }
        }
    }

    private fun clearSingletons(holder: Class<*>) {
        holder.declaredFields.filter { Modifier.isStatic(it.modifiers) }.forEach { field ->
            field.isAccessible = true
            if (field.name == "instance" && field.type == holder) field.set(null, null)
        }
    }

    companion object {
        /** App classes whose bytecode names getInstance (the holders of the app's singletons among them). */
        private val singletonHolders: List<String> by lazy {
            val root = listOf(File("classes"), File("target/classes")).first { it.isDirectory }
            root.walkTopDown()
                .filter { it.isFile && it.name.endsWith(".class") && it.path.contains("com/ai/assistance/operit") }
                .filter { file ->
                    val text = String(file.readBytes(), Charsets.ISO_8859_1)
                    text.contains("getInstance")
                }
                .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.').removeSuffix("\$Companion") }
                .distinct().toList()
        }
    }
}
