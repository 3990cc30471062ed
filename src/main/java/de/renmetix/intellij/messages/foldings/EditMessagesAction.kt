/*
 * Provides the editor action that reopens the externalization dialog for a folded messages call
 * and writes the edited result back. Folding code marks a PSI element through
 * registerFoldedElement, which also sets up the tooltip manager for every editor of the document.
 * Both isEnabled and the handler find the collapsed region at the caret and accept only marked
 * elements. The handler reads the German and English texts and the parameters from the call, shows
 * the dialog, and on confirmation replaces the existing externalization inside one command.
 */
package de.renmetix.intellij.messages.foldings

import com.intellij.codeInsight.folding.impl.EditorFoldingInfo
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.actions.BaseRefactoringAction

import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.domain.MessagesConglomerate
import de.renmetix.intellij.messages.util.psiNavigation.MessagesExtractionHelper

/**
 * This [com.intellij.refactoring.actions.BaseRefactoringAction] is responsible for editing a folded localized text.
 * It opens a specific modal to edit the externalizations of the localized text.
 *
 *
 * It will only be shown if
 * - the caret is positioned in a folded code element of a localized text.
 */
class EditMessagesAction : BaseRefactoringAction() {
    override fun isAvailableInEditorOnly(): Boolean {
        return true
    }

    /**
     * With element-based use turned off, the editor invoke below is the path the handler relies
     * on; the array variant throws.
     */
    override fun isEnabledOnElements(elements: Array<PsiElement>): Boolean {
        return false
    }

    override fun getHandler(dataContext: DataContext): RefactoringActionHandler {
        return EditMessagesHandler()
    }

    private class EditMessagesHandler : RefactoringActionHandler {
        override fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?) {
            throw NotImplementedError("EditMessagesHandler was called unexpectedly.")
        }

        override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
            // Each failed precondition throws. isEnabled checks the editor, project and region
            // conditions beforehand, but not the file type.
            if (editor !is EditorImpl || editor.project == null) throw Exception("unexpectedly got no project")
            if (file !is PsiJavaFile) throw Exception("file is unexpectedly no PsiJavaFile")

            val region = editor.foldingModel.getCollapsedRegionAtOffset(editor.caretModel.offset)
                ?: throw Exception("unexpectedly folded message call")

            val messagesCall =
                getEditableElement(region) as? PsiMethodCallExpression
                    ?: throw Exception("folded message was unexpectedly of wrong type")

            // Both languages must be extractable; if either is missing, the handler stops before
            // the dialog opens.
            val textDe =
                MessagesExtractionHelper.extractTextFromMessagesCall(messagesCall, Language.DE, false)
                    ?: throw Exception("could not extract german text")
            val textEn =
                MessagesExtractionHelper.extractTextFromMessagesCall(messagesCall, Language.EN, false)
                    ?: throw Exception("could not extract english text")

            val templateParameter = MessagesExtractionHelper.getParametersFromMessagesCallWithNames(messagesCall)

            val dialog = LocalizeLiteralsDialogForJava(
                project = project,
                initialGermanText = textDe,
                initialEnglishText = textEn,
                parameters = templateParameter,
                expressionToBeExternalized = messagesCall,
                operationName = messagesCall.methodExpression.referenceName ?: ""
            )

            // Cancelling the dialog leaves the file untouched.
            val tookAction = dialog.showAndGet()
            if (!tookAction) return

            // Running this as a command groups the replacement into one named step tied to the
            // editor's document.
            CommandProcessor.getInstance()
                .executeCommand(project, {
                    MessagesConglomerate.findOrGenerateMessagesForClass(file, project)
                        .replaceExistingExternalization(dialog.externalization)
                }, "Externalisierte Message bearbeiten", null, editor.document)
        }
    }

    companion object {
        const val ID = "EditMessagesAction"
        private val EDITABLE_MESSAGE_VALUE: Key<Boolean> = Key.create("editable.message.value")

        fun registerFoldedElement(
            element: PsiElement,
            document: Document
        ) {
            // getEditableElement checks this marker, so an element without it is never offered for
            // editing.
            element.putUserData(EDITABLE_MESSAGE_VALUE, true)
            EditMessageValueTooltipManager.initializeForDocument(document)
        }

        fun isEnabled(editor: Editor): Boolean {
            if (editor is EditorImpl && editor.project != null) {
                val region = editor.foldingModel.getCollapsedRegionAtOffset(editor.caretModel.offset) ?: return false
                return getEditableElement(region) != null
            } else return false
        }

        // only accepts messages calls that got folded
        private fun getEditableElement(region: FoldRegion): PsiElement? {
            // Maps the fold back to the PSI element it was built for; a region with no element, or
            // with an unmarked one, gives null.
            val element = EditorFoldingInfo.get(region.editor).getPsiElement(region)
            return if (element != null && element.getUserData(EDITABLE_MESSAGE_VALUE) != null) element else null
        }
    }
}
