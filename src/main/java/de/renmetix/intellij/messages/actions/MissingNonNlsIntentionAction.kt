package de.renmetix.intellij.messages.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaToken

private const val TEXT = "NON-NLS-Kommentar(e) aktualisieren"

class MissingNonNlsIntentionAction : PsiElementBaseIntentionAction(), IntentionAction {
    
    /**
     * Runs in a write action because it deletes a PSI comment and edits the document.
     */
    override fun startInWriteAction(): Boolean = true
    
    override fun getText() = TEXT
    
    override fun getFamilyName() = TEXT
    
    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
        return element is PsiJavaToken &&
                element.tokenType == JavaTokenType.STRING_LITERAL
    }
    
    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        val doc = editor?.document
                          ?: throw Exception("Unerwarteterweise ist kein Editor vorhanden. Bitte mit Schritten zum Nachstellen an Alex/ Kim wenden.")
        
        val psiFile = element.containingFile
        // Uses the literal's end offset, so the comments go on the line where the literal ends.
        val line = doc.getLineNumber(element.getTextRange().endOffset)
        
        // Removing first replaces an existing trailing comment instead of appending after it. Line
        // offsets are read only afterwards because the deletion shortens the line, and the document
        // stays locked by the deletion until it is unblocked.
        removeExistingNonNlsCommentsIfPresent(psiFile, doc, line)
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(doc)
        
        val lineStartOffset = doc.getLineStartOffset(line)
        val lineEndOffset = doc.getLineEndOffset(line)
        
        val stringLiteralCountInLine = countAllStringLiteralsInLine(lineStartOffset, lineEndOffset, psiFile)
        
        // For example, two literals give " //$NON-NLS-1$ //$NON-NLS-2$". A count of 0 gives the
        // empty range 1..0, so nothing is inserted.
        val commentsToAdd = (1..stringLiteralCountInLine).joinToString("") { nonNlsString(it) }
        
        doc.insertString(lineEndOffset, commentsToAdd)
    }
    
    private fun removeExistingNonNlsCommentsIfPresent(psiFile: PsiFile, doc: Document, line: Int) {
        // The leaf at the line's last character. Any comment ending the line is deleted, not only
        // a NON-NLS one.
        val possibleComment = psiFile.findElementAt(doc.getLineEndOffset(line) - 1)
        if (possibleComment is PsiComment) {
            possibleComment.delete()
        }
    }
    
    private fun countAllStringLiteralsInLine(lineStartOffset: Int, lineEndOffset: Int, psiFile: PsiFile): Int {
        // findElementAt returns the same token for every offset inside it, so the set counts each
        // literal once.
        val elements = LinkedHashSet<PsiElement>()
        var i = lineStartOffset
        while (i <= lineEndOffset) {
            val element = psiFile.findElementAt(i)
            if (element is PsiJavaToken && element.tokenType == JavaTokenType.STRING_LITERAL) {
                elements.add(element)
            }
            i++
        }
        return elements.size
    }
    
    private fun nonNlsString(i: Int): String {
        // The dollar signs are escaped so Kotlin does not read them as string templates.
        return " //\$NON-NLS-$i\$"
    }
}
