package de.renmetix.intellij.messages.util.extensions

import com.intellij.psi.PsiExpression

/**
 * Falls back to a fixed marker when the type cannot be resolved, so callers always get a string.
 */
val PsiExpression.resolvedJavaType: String
    get() = this.type?.canonicalText ?: "UNRESOLVABLE_TYPE"
