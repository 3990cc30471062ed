// Stand-in for IntelliJ IDEA: intention actions, offered at the caret.
package com.intellij.codeInsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The base class resolves the caret element with a single findElementAt at the caret offset and
 * gives false or does nothing when the editor, file or element is null.
 */
interface IntentionAction {
    fun getText(): String
    fun getFamilyName(): String
    fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean
    fun invoke(project: Project, editor: Editor?, file: PsiFile?)
    fun startInWriteAction(): Boolean
}

/** Works on the PSI element at the caret. */
abstract class PsiElementBaseIntentionAction : IntentionAction {
    abstract fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean
    abstract fun invoke(project: Project, editor: Editor?, element: PsiElement)
    override fun startInWriteAction() = true

    private fun elementAtCaret(editor: Editor?, file: PsiFile?): PsiElement? =
        if (editor == null || file == null) null else file.findElementAt(editor.caretModel.offset)

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?) =
        elementAtCaret(editor, file)?.let { isAvailable(project, editor, it) } ?: false

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        invoke(project, editor, elementAtCaret(editor, file) ?: return)
    }
}
