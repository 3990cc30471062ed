/*
 * Translates the XML tag of a text element into a target language. The factory takes the source
 * language from the tag's language attribute. translate then rewrites that attribute, translates
 * the required name child and, if there is one, the pluralName child, all in place.
 */
package de.renmetix.intellij.messages.domain.xmlElement

import com.intellij.psi.xml.XmlTag

import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.exception.MessagesExternalizerException

class XmlElementToBeTranslatedText internal constructor(sourceLanguage: Language, toBeTranslatedXmlTag: XmlTag) :
    XmlElementToBeTranslated(sourceLanguage, toBeTranslatedXmlTag) {

    /**
     * Changes and returns the same tag. If the name child is missing it throws, but only after the
     * language attribute has already been set to the target.
     */
    override fun translate(tag: XmlTag, sourceLanguage: Language, targetLanguage: Language): XmlTag = with(tag) {
        setLanguageAttribute(targetLanguage)
        val nameTag = this.getChildTagByName("name")
        if (nameTag != null) {
            nameTag.translateTextInXmlTag(sourceLanguage, targetLanguage)
        } else {
            throw MessagesExternalizerException("Cannot translate a text without a name tag")
        }
        val pluralNameTag = this.getChildTagByName("pluralName")
        if (pluralNameTag != null) {
            pluralNameTag.translateTextInXmlTag(sourceLanguage, targetLanguage)
        }
        return this
    }

    companion object {
        fun create(tagToBeTranslated: XmlTag): XmlElementToBeTranslatedText {
            return XmlElementToBeTranslatedText(tagToBeTranslated.getLanguageAttribute() ?: throw MessagesExternalizerException("tag $tagToBeTranslated does not have language attribute."), tagToBeTranslated)
        }
    }
}
