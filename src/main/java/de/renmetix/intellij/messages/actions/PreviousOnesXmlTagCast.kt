/*
 * Unchecked cast to XmlTag, so elements must already be known to be tags or a ClassCastException
 * follows.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

internal object PreviousOnesXmlTagCast : (PsiElement) -> XmlTag {

    override fun invoke(element: PsiElement): XmlTag =
            element as XmlTag

}
