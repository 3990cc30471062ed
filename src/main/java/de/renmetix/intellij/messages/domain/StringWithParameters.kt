package de.renmetix.intellij.messages.domain

import com.intellij.psi.PsiExpression

/**
 * content holds a %s for each parameter; parameters maps each expression in the source to its name.
 */
data class StringWithParameters(
        var content: String = "",
        val parameters: MutableMap<PsiExpression, String> = mutableMapOf()
) : StringWithOrWithoutParameters() {

    /**
     * The parameter names as shown beside the text, e.g. "name, count"; empty without parameters.
     */
    fun getParameterStringRepresentation(): String = parameters.values.joinToString(", ")
}
