package de.renmetix.intellij.messages.actions

import com.intellij.psi.xml.XmlTag
import de.renmetix.intellij.messages.domain.xmlElement.XmlElementToBeTranslated
import de.renmetix.intellij.messages.util.extensions.createXmlElementToBeTranslated
import de.renmetix.intellij.messages.util.extensions.isTranslatable

/**
 * Collects the outermost translatable tags only: once a tag is translatable its descendants are
 * not searched, so nested translatable tags are never added separately.
 */
private fun addAllElementsToBeTranslatedToList(parent: XmlTag, elementsToBeTranslated: MutableList<XmlElementToBeTranslated>) {
    if (parent.isTranslatable()) {
        elementsToBeTranslated.add(parent.createXmlElementToBeTranslated())
    } else {
        parent.value.children.filterIsInstance<XmlTag>().forEach { tag ->
            addAllElementsToBeTranslatedToList(tag, elementsToBeTranslated)
        }
    }
}

/**
 * Whether this tag is translatable itself or has at least one translatable descendant tag.
 */
private fun XmlTag.isTranslatableOrHasTranslatableChildren(): Boolean {
    if (isTranslatable()) {
        return true
    }
    // Stops at the first child whose subtree contains a translatable tag.
    return value.children.filterIsInstance<XmlTag>().firstOrNull { child ->
        child.isTranslatableOrHasTranslatableChildren()
    } != null
}
