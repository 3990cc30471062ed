/*
 * Predicate that keeps only XmlTag elements named exactly like the captured tag, so any other PSI
 * element yields false.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

internal class PreviousOnesSameTagFilter(
        private val thisTag: XmlTag
) : (PsiElement) -> Boolean {

    /**
     * The name check is case-sensitive string equality.
     */
    override fun invoke(element: PsiElement): Boolean =
        element is XmlTag && element.name == thisTag.name

}
