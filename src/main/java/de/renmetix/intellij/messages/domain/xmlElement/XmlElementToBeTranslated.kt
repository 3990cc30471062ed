package de.renmetix.intellij.messages.domain.xmlElement

import com.intellij.psi.xml.XmlTag
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.extensions.getAllSiblingsWithSameTag

abstract class XmlElementToBeTranslated(
        private val sourceLanguage: Language,
        private val toBeTranslatedXmlTag: XmlTag
) {
    /**
     * Produces one translated copy per other language and leaves the source tag untouched.
     */
    fun createTranslatedXmlElementsInReadAction(): List<XmlTag> {

        return sourceLanguage.getAllOtherLanguages().map { targetLanguage ->
            val copiedTag = toBeTranslatedXmlTag.copy() as XmlTag
            translate(copiedTag, sourceLanguage, targetLanguage)
        }
    }

    protected abstract fun translate(tag: XmlTag, sourceLanguage: Language, targetLanguage: Language): XmlTag

    fun appendTranslatedXmlTagsInWriteAction(translatedXmlTagsToBeAdded: List<XmlTag>) {
        // Same-tag siblings with no value children are deleted before the new tags are inserted.
        removeEmptySiblingsWithSameTag(toBeTranslatedXmlTag)
        val parent = toBeTranslatedXmlTag.parent
        // Each addAfter inserts directly after the source tag, so the tags end up in reverse list
        // order.
        translatedXmlTagsToBeAdded.forEach { xmlTag -> parent.addAfter(xmlTag, toBeTranslatedXmlTag) }
    }

    private fun removeEmptySiblingsWithSameTag(toBeTranslatedXmlTag: XmlTag) {
        toBeTranslatedXmlTag.getAllSiblingsWithSameTag().forEach {
            if (it.value.children.isEmpty()) {
                it.delete()
            }
        }
    }
}
