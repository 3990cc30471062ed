// Stand-in for IntelliJ IDEA: declarative inlay hints (providers, collectors and the tree a hint is built from).
package com.intellij.codeInsight.hints.declarative

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Declares only the hint interfaces, with no sink or builder implementation, so whatever collects
 * or shows a hint must implement them itself.
 */
interface InlayHintsProvider {
    fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector?
}

interface InlayHintsCollector

interface SharedBypassCollector : InlayHintsCollector {
    fun collectFromElement(element: PsiElement, sink: InlayTreeSink)
}

class EndOfLinePosition(val line: Int)

class HintFormat {
    companion object {
        val default = HintFormat()
    }
}

enum class CollapseState { Expanded, Collapsed }

interface PresentationTreeBuilder {
    fun text(text: String)
    fun collapsibleList(state: CollapseState, expandedState: CollapsiblePresentationTreeBuilder.() -> Unit, collapsedState: CollapsiblePresentationTreeBuilder.() -> Unit)
}

interface CollapsiblePresentationTreeBuilder : PresentationTreeBuilder {
    fun toggleButton(builder: PresentationTreeBuilder.() -> Unit)
}

interface InlayTreeSink {
    fun addPresentation(position: EndOfLinePosition, payloads: List<Any>?, tooltip: String?, hintFormat: HintFormat, builder: PresentationTreeBuilder.() -> Unit)
}
