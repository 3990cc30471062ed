// Stand-in for IntelliJ IDEA: the XML PSI interfaces.
package com.intellij.psi.xml

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement

/**
 * These interfaces declare only a subset of IntelliJ's XML PSI members.
 */
interface XmlFile : PsiFile {
    val rootTag: XmlTag?
}

interface XmlTagChild : PsiElement

interface XmlText : XmlTagChild {
    fun setValue(value: String)
}

interface XmlTagValue {
    val children: Array<XmlTagChild>
}

interface XmlAttribute : PsiElement {
    val value: String?
    fun setValue(value: String)
}

interface XmlTag : XmlTagChild, PsiNamedElement {
    override fun getName(): String
    val localName: String
    val value: XmlTagValue
    fun getAttributeValue(qname: String): String?
    fun getAttribute(qname: String): XmlAttribute?
}
