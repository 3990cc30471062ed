/*
 * Documentation-tag translator: it builds a translator from a tag's xml:lang attribute, and each
 * copied tag gets the target language attribute and translated text.
 */
package de.renmetix.intellij.messages.domain.xmlElement

import com.intellij.psi.xml.XmlTag
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.exception.MessagesExternalizerException

class XmlElementToBeTranslatedDocumentation(
        sourceLanguage: Language,
        toBeTranslatedXmlTag: XmlTag
) : XmlElementToBeTranslated(sourceLanguage, toBeTranslatedXmlTag) {

    /**
     * Sets the attribute first, then translates the text in place, returning the same copied tag
     * it received.
     */
    override fun translate(tag: XmlTag, sourceLanguage: Language, targetLanguage: Language) : XmlTag {
        tag.setLanguageAttribute(targetLanguage)
        tag.translateTextInXmlTag(sourceLanguage, targetLanguage)
        return tag
    }

    companion object {
        /**
         * The source language comes from the tag itself; a missing or unrecognised xml:lang raises
         * MessagesExternalizerException.
         */
        fun create(tagToBeTranslated: XmlTag) : XmlElementToBeTranslatedDocumentation {
            val languageAttribute = tagToBeTranslated.getLanguageAttribute()
                    ?: throw MessagesExternalizerException("tag $tagToBeTranslated does not have language attribute.")
            return XmlElementToBeTranslatedDocumentation(languageAttribute, tagToBeTranslated)
        }
    }

}
