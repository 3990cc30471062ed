/*
 * Lets the user edit an existing externalized message from the call that uses it. isAvailable
 * checks that the caret sits in a reference named with "Messages" inside a call on "Messages".
 * invoke then finds that call, extracts its German and English texts and named parameters, and
 * shows the edit dialog. If the user confirms, it replaces the externalization in the class's
 * messages inside one command tied to the editor's document.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.util.PsiTreeUtil
import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.domain.MessagesConglomerate
import de.renmetix.intellij.messages.util.psiNavigation.MessagesExtractionHelper

/**
 * Intention Action to edit existing messages
 */
class EditMessagesIntentionAction : PsiElementBaseIntentionAction(), IntentionAction {
    /**
     * The modal dialog has to open outside a write action, and the edit itself runs later in its
     * own command.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun getText(): String {
        return "Externalisierte Message bearbeiten"
    }

    override fun getFamilyName(): String {
        return "Message externalisieren"
    }

    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
        // Only reference expressions qualify, and the check matches by name prefix, so any
        // qualifier or reference starting with "Messages" enables the intention, as long as it lies
        // in the call that invoke looks for.
        val isParentToElementPsiReferenceExpression = element.parent is PsiReferenceExpression
        if (!isParentToElementPsiReferenceExpression) {
            return false
        }
        val refExpression = element.parent as PsiReferenceExpression
        return (refExpression.qualifiedName?.startsWith("Messages") == true || refExpression.referenceName?.startsWith("Messages") == true)
                && PsiTreeUtil.findFirstParent(element) { it is PsiMethodCallExpression && it.methodExpression.qualifiedName?.startsWith("Messages") == true } != null
    }

    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        // Walks up from the caret, including the element itself, to the nearest call whose method
        // expression is qualified with "Messages", which isAvailable has found.
        val methodCallExpression = PsiTreeUtil.findFirstParent(element) {
            it is PsiMethodCallExpression && it.methodExpression.qualifiedName?.startsWith("Messages") == true
        } as? PsiMethodCallExpression ?: throw Exception("element is unexpectedly not a MethodCallExpression")

        // With enquoteText false the dialog gets the bare text. If either language cannot be
        // extracted, the action stops with an exception before any dialog opens.
        val german = MessagesExtractionHelper.extractTextFromMessagesCall(methodCallExpression, Language.DE, enquoteText = false)
            ?: throw Exception("could not extract german text");
        val english = MessagesExtractionHelper.extractTextFromMessagesCall(methodCallExpression, Language.EN, enquoteText = false)
            ?: throw Exception("could not extract english text");
        // Both the parameters and their names go to the dialog so the edited message can keep
        // them.
        val parameters = MessagesExtractionHelper.getParametersFromMessagesCallWithNames(methodCallExpression)
        // An empty method name is passed on when the call has no reference name.
        val methodName = methodCallExpression.methodExpression.referenceName ?: ""
        val dialog = LocalizeLiteralsDialogForJava(project, german, english, parameters, methodCallExpression, methodName);
        // Cancelling the dialog returns here and leaves the file unchanged.
        val shouldRefactor = dialog.showAndGet()
        if (!shouldRefactor) {
            return
        }

        // The command carries the "Externalisierte Message bearbeiten" name, has no group id, and
        // is attributed to the editor's document when an editor exists.
        CommandProcessor.getInstance()
            .executeCommand(project, {
                // The call is assumed to be in a Java file, so the cast throws for any other file
                // type.
                val currentJavaFile = methodCallExpression.containingFile as PsiJavaFile

                // Looking up or generating the messages inside the command groups that step with
                // the replacement as one command.
                val messagesConglomerate =
                    MessagesConglomerate.findOrGenerateMessagesForClass(currentJavaFile, project)

                messagesConglomerate.replaceExistingExternalization(dialog.externalization)
         }, "Externalisierte Message bearbeiten", null, editor?.document);
    }
}
