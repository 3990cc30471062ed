/*
 * Adds end-of-line inlay hints to Java calls whose qualified method name starts with Messages, one
 * hint per argument showing the parameter name and type. The platform calls collectFromElement per
 * element; the resolved method's parameters are paired with the call's arguments, and
 * presentationBuilder adds the argument's constant value when it can be evaluated, collapsed when
 * longer than five characters. No hints are produced while the foldByDefault setting is off, which
 * is read once per collector.
 */
package de.renmetix.intellij.messages.inlayhints

import com.intellij.codeInsight.hints.declarative.CollapseState
import com.intellij.codeInsight.hints.declarative.EndOfLinePosition
import com.intellij.codeInsight.hints.declarative.HintFormat
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.openapi.editor.Editor
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiConstantEvaluationHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiParameter

import de.renmetix.intellij.messages.configuration.MessagesConfigurationState

internal class Collector(private val editor: Editor) : SharedBypassCollector {

    /**
     * Null when the editor has no project; then only names and types are shown.
     */
    private val eval: PsiConstantEvaluationHelper? = editor.project?.let { JavaPsiFacade.getInstance(it).constantEvaluationHelper };
    /**
     * Read at construction, so a settings change affects only collectors created later.
     */
    private val showInlayHints = MessagesConfigurationState.INSTANCE.foldByDefault

    override fun collectFromElement(element: PsiElement, sink: InlayTreeSink) {
        if(!showInlayHints) {
            return
        }
        // A prefix match on the qualified text, so qualifiers such as Messages_<shortcut> match
        // too.
        if (element is PsiMethodCallExpression && element.methodExpression.qualifiedName.startsWith("Messages")) {
            // zip stops at the shorter list, so extra arguments get no hint; an unresolved method
            // yields no hints.
            element.resolveMethod()?.parameterList?.parameters
                ?.zip(element.argumentList.expressions)
                ?.forEach {
                    (parameter, argument) -> sink.addPresentation(EndOfLinePosition(editor.document.getLineNumber(element.textRange.endOffset)), null, null, HintFormat.default, presentationBuilder(parameter, argument))
                }
        }
    }

    private fun presentationBuilder(
        param: PsiParameter,
        argument: PsiExpression
    ): (PresentationTreeBuilder) -> Unit = { p ->
        val exp = eval?.computeConstantExpression(argument)?.toString()
        if (exp == null) {
            p.text("${param.name}: ${param.typeName}")
        } else {
            // Example: value 42 (two characters) starts expanded, "Hello world" starts collapsed
            // as (…).
            p.collapsibleList(if (exp.length <= 5) CollapseState.Expanded else CollapseState.Collapsed,
                { toggleButton { text("${param.name}: ${param.typeName} (${exp})") } },
                { toggleButton { text("${param.name}: ${param.typeName} (…)") } }

            )
        }
    }

    private val PsiParameter.typeName
        get() = type.presentableText;

}
