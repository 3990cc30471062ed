// Stand-in for IntelliJ IDEA: the action system (actions, their events, data keys and the action registry).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

/**
 * The action types are cut down: ActionUpdateThread has only BGT, which IntelliJ pairs with EDT,
 * and ActionManager is one in-memory map filled by registerAction.
 */
enum class ActionUpdateThread { BGT }

class Presentation {
    var text: String? = null
    var isEnabled = true
    var isVisible = true
    var isEnabledAndVisible: Boolean
        get() = isEnabled && isVisible
        set(value) { isEnabled = value; isVisible = value }
}

abstract class AnAction {
    val templatePresentation = Presentation()
    val templateText: String? get() = templatePresentation.text
    open fun getActionUpdateThread() = ActionUpdateThread.BGT
    open fun update(e: AnActionEvent) {}
    abstract fun actionPerformed(e: AnActionEvent)
}

class DataKey<T>(val name: String)

fun interface DataContext {
    fun getData(dataId: String): Any?
}

object CommonDataKeys {
    @JvmField val PROJECT = DataKey<Project>("project")
    @JvmField val EDITOR = DataKey<Editor>("editor")
    @JvmField val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
    @JvmField val PSI_FILE = DataKey<PsiFile>("psi.File")
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation = Presentation()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key.name) as T?
    val project: Project? get() = getData(CommonDataKeys.PROJECT)
}

class ActionManager {
    private val actions = mutableMapOf<String, AnAction>()
    fun getAction(id: String): AnAction? = actions[id]
    fun registerAction(id: String, action: AnAction) { actions[id] = action }

    companion object {
        private val instance = ActionManager()
        @JvmStatic fun getInstance() = instance
    }
}
