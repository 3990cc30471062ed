package de.renmetix.intellij.messages.foldings

import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.util.PsiTreeUtil

import de.renmetix.intellij.messages.configuration.MessagesConfigurationState
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.extensions.truncate
import de.renmetix.intellij.messages.util.psiNavigation.MessagesExtractionHelper

/**
 * This builder is responsible for a preview text of the call `Messages.get("key")` inside the code.
 * The settings for how the folding should work can be found in [MessagesConfigurationState].
 *
 * ### Here some examples:
 *
 * #### Show prefix and only a part of the word, do not fold by default:
 *
 * Settings:
 * ```
 * prefixEnabled = true
 * maxCharsToShowFolded = 30
 * foldByDefault = false
 * ```
 *
 * Result:
 *
 * ```
 * Messages.get("TEXT.Id_OF_MESSAGE") // PREFIX: Some folded text […]"
 * ```
 *
 * #### Do not show prefix, show whole word and fold by default:
 *
 * Settings:
 * ```
 * prefixEnabled = false
 * maxCharsToShowFolded = Integer.MAX_VALUE
 * foldByDefault = true
 * ```
 *
 * Result:
 *
 * ```
 * Messages.get("TEXT.Id_OF_MESSAGE") // Some folded text
 * ```
 *
 * @see MessagesConfigurationState
 */
class MessageVisualizationFoldingBuilder: FoldingBuilderEx() {

    /**
     * The settings are read on each call rather than copied, so changes in the configuration apply
     * to the next fold without rebuilding this builder.
     */
    private val config: MessagesConfigurationState = MessagesConfigurationState.INSTANCE

    override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
        // In quick mode no regions are built, because the placeholder needs the message text
        // resolved from the call's argument, which is too slow for the quick pass.
        if (quick) {
            return emptyArray()
        }

        // Every call whose qualified method name starts with "Messages." is folded, not just get,
        // and each one is registered with EditMessagesAction before its descriptor is created.
        return PsiTreeUtil.findChildrenOfType(root, PsiMethodCallExpression::class.java)
            .filter { it.methodExpression.qualifiedName.startsWith("Messages.") }
            .map { methodCall ->
                EditMessagesAction.registerFoldedElement(methodCall, document)
                FoldingDescriptor(methodCall, methodCall.textRange)
            }
            .toTypedArray()
    }

    override fun getPlaceholderText(node: ASTNode): String {
        // If the node is not a method call, or the message has no German text, the placeholder is
        // the call's own source text, so the fold shows what is written.
        val methodCall = node.psi as? PsiMethodCallExpression ?: return node.text
        val textInLanguage = MessagesExtractionHelper.extractTextFromMessagesCall(methodCall, Language.DE)
        if (textInLanguage != null) {
            // For example, with maxCharsToShowFolded = 30, a 40-character text shows its first 30
            // characters plus the ellipsis marker.
            val truncated = textInLanguage.truncate(config.maxCharsToShowFolded)
            return if (config.prefixEnabled) config.prefix + truncated else truncated
        }
        return node.text
    }

    override fun isCollapsedByDefault(node: ASTNode): Boolean {
        return config.foldByDefault
    }
}
