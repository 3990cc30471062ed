/*
 * Supplies the message parameter hints by giving each file and editor a new Collector, which
 * filters for Messages calls itself.
 */
package de.renmetix.intellij.messages.inlayhints

import com.intellij.codeInsight.hints.declarative.InlayHintsCollector
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

@Suppress("UnstableApiUsage")
class MessageParameterInlayHintsProvider : InlayHintsProvider {

    override fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector? {
        return Collector(editor)
    }
}
