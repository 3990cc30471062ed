/*
 * Offers the string literals of a Java file chosen in the project view for externalization. All
 * string literals are collected, converted to extractable pairs, de-duplicated and shown in a
 * selection dialog. Each selected literal then gets its own localization dialog, and every
 * confirmed externalization is added to the class's messages. update applies the same
 * visible-and-enabled rule as the XML action, with the Java file type.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.psi.JavaRecursiveElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiLiteralExpression
import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import de.renmetix.intellij.messages.dialogs.SelectLiteralsToBeExternalizedDialog
import de.renmetix.intellij.messages.domain.MessagesConglomerate
import de.renmetix.intellij.messages.util.extensions.isStringExpression
import de.renmetix.intellij.messages.util.translation.ExtractionHelper

class ExternalizeFromProjectView : AnAction() {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)

        val presentation = e.presentation
        val selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        if (selectedFile == null) {
            presentation.isEnabledAndVisible = false
            return
        }
        presentation.isVisible = true

        val isFileOfCorrectType = (selectedFile.fileType.name === allowedFiletype)
        presentation.isEnabled = isFileOfCorrectType
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The unchecked cast fails if the context holds no PSI file or a file that is not a
        // PsiJavaFile.
        val javaFile = (e.getData(CommonDataKeys.PSI_FILE) as PsiJavaFile)

        // When several literals produce the same second component, only the first one in file
        // order is kept before the pairs become a map.
        val stringLiterals = getStringLiteralsFromPsiFile(javaFile).map { ExtractionHelper.getExtractableFromLiteralExpression(it) }.distinctBy { it.second }.toMap()

        val project = e.project ?: throw RuntimeException("cannot load project out of event $e")

        // The user chooses here which of the collected literals to externalize.
        val literalsToBeExternalizedDialog = SelectLiteralsToBeExternalizedDialog(project, stringLiterals)
        val shouldExtractStrings = literalsToBeExternalizedDialog.showAndGet()
        if (!shouldExtractStrings) {
            return
        }

        // get all extractions from the user
        val toBeExternalized = literalsToBeExternalizedDialog.literalsToBeExternalized
        println(toBeExternalized.map { it.first.content })
        // Any generation of the messages happens here, before the localization dialogs, so it
        // takes place even if every dialog is cancelled.
        val messagesConglomerate = MessagesConglomerate.findOrGenerateMessagesForClass(javaFile, project)
        // map opens all the localization dialogs in order before anything is added. Cancelling one
        // dialog skips only that literal.
        toBeExternalized.map { (interactive, nonInteractive) ->
            val localizeDialog = LocalizeLiteralsDialogForJava(project, interactive, nonInteractive)
            val shouldExternalize = localizeDialog.showAndGet()
            if (shouldExternalize) localizeDialog.externalization else null
        }.filterNotNull().forEach {
            messagesConglomerate.addExternalization(it)
        }
    }

    /**
     * The recursive visitor walks the whole file, nested classes included, and keeps only literals
     * for which isStringExpression returns true, in traversal order.
     */
    private fun getStringLiteralsFromPsiFile(javaFile: PsiFile): List<PsiLiteralExpression> {
        val stringLiterals = mutableListOf<PsiLiteralExpression>()
        javaFile.accept(object : JavaRecursiveElementVisitor() {
            override fun visitLiteralExpression(expression: PsiLiteralExpression) {
                if (expression.isStringExpression()) {
                    stringLiterals.add(expression)
                }
            }
        })
        return stringLiterals
    }

    companion object {
        private const val allowedFiletype: String = "JAVA"
    }
}
