/*
 * Walks an expression tree, copying string literal text into one message and replacing each
 * value-bearing expression with a %s placeholder. Each such expression is recorded in a map that
 * gives it a Java-legal name. Read externalizedString and extractedParams only after accept has
 * finished, because both show only what has been visited so far.
 */
package de.renmetix.intellij.messages.util.translation

import com.intellij.psi.JavaRecursiveElementVisitor
import com.intellij.psi.PsiArrayAccessExpression
import com.intellij.psi.PsiConditionalExpression
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiThisExpression

import de.renmetix.intellij.messages.util.extensions.getStringFromLiteral
import de.renmetix.intellij.messages.util.extensions.toLegalJavaName

internal class ParameterExtractionVisitor : JavaRecursiveElementVisitor() {

    private val stringBuilder: StringBuilder = StringBuilder()
    private val params = mutableMapOf<PsiExpression, String>()

    val externalizedString
        get() = this.stringBuilder.toString()

    /**
     * Returns the live map rather than a copy.
     */
    val extractedParams: MutableMap<PsiExpression, String>
        get() = this.params

    /**
     * A literal for which getStringFromLiteral gives null adds nothing to the text.
     */
    override fun visitLiteralExpression(expression: PsiLiteralExpression) {
        expression.getStringFromLiteral()?.let {
            stringBuilder.append(it)
        }
    }

    /**
     * These overrides do not call super, so the visitor never descends into these expressions, and
     * literals inside a call's arguments or an array index stay inside the parameter. For example,
     * "Hi " + user.getName() + "!" gives "Hi %s!" with one parameter.
     */
    override fun visitReferenceExpression(expression: PsiReferenceExpression)
            = handleExpression(expression)


    override fun visitMethodCallExpression(expression: PsiMethodCallExpression)
            = handleExpression(expression)


    override fun visitArrayAccessExpression(expression: PsiArrayAccessExpression)
            = handleExpression(expression)


    override fun visitNewExpression(expression: PsiNewExpression)
            = handleExpression(expression)

    /**
     * The whole conditional is one parameter, so the texts of its branches stay out of the message.
     */
    override fun visitConditionalExpression(expression: PsiConditionalExpression)
            = handleExpression(expression)

    override fun visitThisExpression(expression: PsiThisExpression) {
        return handleExpression(expression)
    }

    private fun handleExpression(expression: PsiExpression?) {
        expression?.let { expr ->
            val name = when(expr) {
                is PsiThisExpression -> "iThis"
                else -> expr.text.toLegalJavaName()
            }
            params[expr] = name
            stringBuilder.append("%s")
        }
    }
}
