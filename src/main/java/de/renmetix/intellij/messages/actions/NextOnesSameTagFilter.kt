/*
 * Predicate that accepts only XmlTag elements with exactly the same name as the captured tag and
 * rejects every other PSI element.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

internal class NextOnesSameTagFilter(
        private val thisTag: XmlTag
) : (PsiElement) -> Boolean {

    override fun invoke(element: PsiElement): Boolean =
        element is XmlTag && element.name == thisTag.name

}
