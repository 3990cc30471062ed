/*
 * Turns a string literal into a message text with parameters, paired with the PSI expression that
 * text stands for. An enclosing + concatenation is walked by ParameterExtractionVisitor. An
 * enclosing call to a listed format method keeps its first argument as the text and turns the rest
 * into parameters. Otherwise the literal alone is converted, and each route returns the expression
 * it consumed.
 */
package de.renmetix.intellij.messages.util.translation

import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiPolyadicExpression
import com.intellij.psi.util.PsiTreeUtil

import de.renmetix.intellij.messages.domain.StringWithParameters
import de.renmetix.intellij.messages.util.extensions.getStringFromLiteral
import de.renmetix.intellij.messages.util.extensions.toStringWithParameters

object ExtractionHelper {

    /**
     * These names are compared with the call's reference text exactly, so a call written with
     * another qualifier, such as a fully qualified class name, does not match.
     */
    private val stringFormatVariants = setOf(
            "System.out.printf",
            "String.format",
            "SystemInitializer.format"
    )

    fun getExtractableFromLiteralExpression(expr: PsiLiteralExpression): Pair<StringWithParameters, PsiExpression> {

        // With strict set to true, expr itself is skipped, and the search climbs to the nearest
        // polyadic ancestor at any depth, so a + concatenation is chosen before an enclosing
        // format call.
        val polyExpression = PsiTreeUtil.getParentOfType(expr, PsiPolyadicExpression::class.java, true)

        return when {
            polyExpression != null && isCorrectExtractableExpression(polyExpression) -> extractPolyadicExpression(polyExpression)
            PsiTreeUtil.getParentOfType(expr, PsiMethodCallExpression::class.java, true)?.let {isStringFormatVariant(it.methodExpression.qualifiedName) } == true -> {
                val methodCallExpression = PsiTreeUtil.getParentOfType(expr, PsiMethodCallExpression::class.java, true)
                extractMethodCallExpression(methodCallExpression!!)
            }
            else                                 -> expr.getStringFromLiteral()?.let {
                it.toStringWithParameters().let {
                    return Pair(it, expr)
                }
            } ?: throw RuntimeException("Given Literalexpression is not a Stringexpression")
        }
    }

    private fun extractPolyadicExpression(polyExpression: PsiPolyadicExpression): Pair<StringWithParameters, PsiExpression> {
        val visitor = ParameterExtractionVisitor()
        polyExpression.accept(visitor)
        return Pair(StringWithParameters(visitor.externalizedString, visitor.extractedParams), polyExpression)
    }

    private fun extractMethodCallExpression(methodCallExpression: PsiMethodCallExpression): Pair<StringWithParameters, PsiExpression> {
        val argumentList = methodCallExpression.argumentList.expressions
        // On a call with no arguments, first() throws NoSuchElementException.
        val expression = argumentList.first()
        if(expression is PsiLiteralExpression) {
            expression.getStringFromLiteral()?.let {
                val visitor = ParameterExtractionVisitor()
                // The visitor's own text is discarded here and only its parameter map is kept,
                // because the first argument already holds the placeholders.
                argumentList.drop(1).forEach {
                    it.accept(visitor)
                }
                return Pair(StringWithParameters(it, visitor.extractedParams), methodCallExpression)
            }
        }

        throw Exception("String.format besitzt keinen Stringliteral an erster Stelle und kann nicht externalisiert werden.")
    }

    private fun isStringFormatVariant(methodName: String) : Boolean {
        return stringFormatVariants.contains(methodName)
    }

    private fun isCorrectExtractableExpression(polyExpression: PsiPolyadicExpression)
            = polyExpression.operationTokenType == JavaTokenType.PLUS
}
