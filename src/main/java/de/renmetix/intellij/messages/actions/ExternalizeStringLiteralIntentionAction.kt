/*
 * Offers a quick fix on Java string literal tokens that moves the literal into the messages of the
 * containing class once the user confirms a dialog. isAvailable accepts only STRING_LITERAL
 * tokens. invoke climbs to the enclosing literal expression and has ExtractionHelper split it into
 * its content and the part to externalize. It then shows the dialog, and only on OK finds or
 * generates the messages for the file and adds the dialog's externalization to them.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiJavaToken
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.util.PsiTreeUtil

import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import de.renmetix.intellij.messages.domain.MessagesConglomerate
import de.renmetix.intellij.messages.util.translation.ExtractionHelper

class ExternalizeStringLiteralIntentionAction : PsiElementBaseIntentionAction(), IntentionAction {
    
    /**
     * Not run inside a write action, because invoke opens a modal dialog before anything is
     * changed.
     */
    override fun startInWriteAction(): Boolean = false
    
    override fun getText() = "Message externalisieren"
    
    override fun getFamilyName() = "Message externalisieren"
    
    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
        return element is PsiJavaToken &&
                element.tokenType == JavaTokenType.STRING_LITERAL

    }
    
    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        // isAvailable admits only string literal tokens, and their parent literal expression is
        // what the helper reads; if no such parent is found, a RuntimeException is raised.
        val psiLiteralExpression = PsiTreeUtil.getParentOfType(element, PsiLiteralExpression::class.java)
                ?: throw RuntimeException("could not find parent of type ${PsiLiteralExpression::class.java} in $element!")
        
        val (expressionContent, toBeExternalized) = ExtractionHelper.getExtractableFromLiteralExpression(psiLiteralExpression)
        val dialog = LocalizeLiteralsDialogForJava(project, expressionContent, toBeExternalized)
        // showAndGet blocks until the dialog closes and returns true only on OK; on cancel nothing
        // is changed.
        val shouldExternalize = dialog.showAndGet()
        if (shouldExternalize) {
            // The cast requires a Java file, and any other file type makes it throw
            // ClassCastException.
            val containingFile = element.containingFile as PsiJavaFile
            val messagesConglomerate = MessagesConglomerate.findOrGenerateMessagesForClass(containingFile, project)
    
            val externalization = dialog.externalization
            messagesConglomerate.addExternalization(externalization)
        }
    }
}
