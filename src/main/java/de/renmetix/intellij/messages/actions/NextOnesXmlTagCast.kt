/*
 * Casts a PSI element to XmlTag and throws ClassCastException when given anything else.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

internal object NextOnesXmlTagCast : (PsiElement) -> XmlTag {

    override fun invoke(element: PsiElement): XmlTag =
            element as XmlTag

}
