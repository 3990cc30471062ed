// Stand-in for IntelliJ IDEA: the keyboard shortcuts of actions, as the stand-in IDE's keymap assigns them.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.AnAction

object KeymapUtil {
    val shortcuts = mutableMapOf<AnAction, String>()

    @JvmStatic fun getFirstKeyboardShortcutText(action: AnAction): String = shortcuts[action] ?: ""
}
