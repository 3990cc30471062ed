// Stand-in for IntelliJ IDEA: a command that runs in a write action.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Ignores the files argument, which IntelliJ first makes writable.
 */
object WriteCommandAction {
    @JvmStatic
    fun runWriteCommandAction(project: Project?, runnable: Runnable) = runWriteCommandAction(project, null, null, runnable)

    @JvmStatic
    fun runWriteCommandAction(project: Project?, commandName: String?, groupID: String?, runnable: Runnable, vararg files: PsiFile) {
        CommandProcessor.getInstance().executeCommand(project, {
            ApplicationManager.getApplication().runWriteAction(runnable)
        }, commandName, groupID)
    }
}
