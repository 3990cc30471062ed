// Stand-in for IntelliJ IDEA: the handler a refactoring action hands its work to.
package com.intellij.refactoring

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface RefactoringActionHandler {
    fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?)
    fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?)
}
