package de.renmetix.intellij.messages.util.extensions

import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiLiteralExpression

/**
 * Falls back to a fixed marker when the type cannot be resolved, so callers always get a string.
 */
val PsiExpression.resolvedJavaType: String
    get() = this.type?.canonicalText ?: "UNRESOLVABLE_TYPE"

/**
 * The unescaped content of a string literal, or null when the literal is no string.
 */
fun PsiLiteralExpression.getStringFromLiteral(): String? = value as? String

fun PsiLiteralExpression.isStringExpression(): Boolean = getStringFromLiteral() != null
