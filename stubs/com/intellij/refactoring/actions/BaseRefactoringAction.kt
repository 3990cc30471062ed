// Stand-in for IntelliJ IDEA: a refactoring action, run from the editor or on selected elements.
package com.intellij.refactoring.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement
import com.intellij.refactoring.RefactoringActionHandler

abstract class BaseRefactoringAction : AnAction() {
    protected abstract fun isAvailableInEditorOnly(): Boolean
    protected abstract fun isEnabledOnElements(elements: Array<PsiElement>): Boolean
    protected abstract fun getHandler(dataContext: DataContext): RefactoringActionHandler?

    override fun update(e: AnActionEvent) {
        val file = e.getData(CommonDataKeys.PSI_FILE)
        // With an editor the action is always enabled; otherwise only the PSI file, not IntelliJ's
        // selected elements, is checked and later handed over.
        e.presentation.isEnabledAndVisible = e.project != null && when {
            e.getData(CommonDataKeys.EDITOR) != null -> true
            isAvailableInEditorOnly() -> false
            else -> file != null && isEnabledOnElements(arrayOf(file))
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val handler = getHandler(e.dataContext) ?: return
        val editor = e.getData(CommonDataKeys.EDITOR)
        if (editor != null) handler.invoke(e.project!!, editor, e.getData(CommonDataKeys.PSI_FILE), e.dataContext)
        else handler.invoke(e.project!!, arrayOf(e.getData(CommonDataKeys.PSI_FILE)!!), e.dataContext)
    }
}
