// Stand-in for IntelliJ IDEA: runs an action for a component, as a click in the IDE does.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import standin.Ide
import java.awt.Component
import java.awt.event.InputEvent

object ActionUtil {
    @JvmStatic
    fun invokeAction(action: AnAction, component: Component, place: String, inputEvent: InputEvent?, onDone: Runnable?) {
        Ide.perform(action, AnActionEvent(Ide.dataContextOf(component)))
        onDone?.run()
    }
}
