/*
 * Java-side externalization that pairs a message name and its per-language texts with the PSI
 * expression being replaced.
 */
package de.renmetix.intellij.messages.domain

import com.intellij.psi.PsiExpression

data class ExternalizationForJava(
        val name: String,
        val translations: Map<Language, StringWithParameters>,
        val expressionToBeExternalized: PsiExpression
) : Externalization(translations) {

    /**
     * Reads the parameter map from whichever translation the map yields first, so it throws
     * NoSuchElementException when translations is empty.
     */
    fun getParameters(): Map<PsiExpression, String> {
        return translations.values.first().parameters
    }
}
