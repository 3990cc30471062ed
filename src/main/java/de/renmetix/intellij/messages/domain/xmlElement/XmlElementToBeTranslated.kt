/*
 * Translates an XML tag into every language other than its source language and inserts the results
 * beside the original tag. The work happens in two phases. First,
 * createTranslatedXmlElementsInReadAction builds one translated copy per target language, leaving
 * the document untouched. Then, appendTranslatedXmlTagsInWriteAction clears empty same-named
 * siblings and inserts those copies. Subclasses decide how a copy is translated. The top-level
 * XmlTag extensions read and set the xml:lang attribute and send a tag's single text child through
 * DeeplApiAccess.
 */
package de.renmetix.intellij.messages.domain.xmlElement

import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.psi.impl.source.xml.XmlTextImpl
import com.intellij.psi.xml.XmlTag
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.extensions.getAllSiblingsWithSameTag
import de.renmetix.intellij.messages.util.translation.DeeplApiAccess

abstract class XmlElementToBeTranslated(
        private val sourceLanguage: Language,
        private val toBeTranslatedXmlTag: XmlTag
) {
    fun createTranslatedXmlElementsInReadAction(): List<XmlTag> {

        return sourceLanguage.getAllOtherLanguages().map { targetLanguage ->
            val copiedTag = toBeTranslatedXmlTag.copy() as XmlTag
            translate(copiedTag, sourceLanguage, targetLanguage)
        }
    }

    protected abstract fun translate(tag: XmlTag, sourceLanguage: Language, targetLanguage: Language): XmlTag

    fun appendTranslatedXmlTagsInWriteAction(translatedXmlTagsToBeAdded: List<XmlTag>) {
        // Runs before insertion, so the freshly added tags, which are not yet siblings, cannot be
        // removed here.
        removeEmptySiblingsWithSameTag(toBeTranslatedXmlTag)
        val parent = toBeTranslatedXmlTag.parent
        // Each tag goes directly after the original, so the list ends up reversed: [A, B] becomes
        // original, B, A.
        translatedXmlTagsToBeAdded.forEach { xmlTag -> parent.addAfter(xmlTag, toBeTranslatedXmlTag) }
    }

    private fun removeEmptySiblingsWithSameTag(toBeTranslatedXmlTag: XmlTag) {
        toBeTranslatedXmlTag.getAllSiblingsWithSameTag().forEach {
            // A sibling counts as empty when its value has no children, meaning no text content.
            if (it.value.children.isEmpty()) {
                it.delete()
            }
        }
    }
}

fun XmlTag.getChildTagByName(name: String) : XmlTagImpl? {
    // Returns null both when no child tag has the name and when several do.
    return this.getChildren().filterIsInstance<XmlTagImpl>()
            .singleOrNull { it.name == name }
}

fun XmlTag.translateTextInXmlTag(sourceLanguage: Language, targetLanguage: Language) {
    // Throws unless the tag has exactly one XmlTextImpl child.
    val xmlTextToBeTranslated = this.getChildren().filterIsInstance<XmlTextImpl>().single()
    val startsWithSpace = xmlTextToBeTranslated.firstChild is PsiWhiteSpace
    // trimIndent drops the shared leading indentation and any blank first or last line before the
    // text is sent.
    val untranslatedText = xmlTextToBeTranslated.text.trimIndent()
    val translated = DeeplApiAccess.translate(untranslatedText, sourceLanguage, targetLanguage)
    // keep the text on its own lines if the original started with whitespace
    xmlTextToBeTranslated.setValue(if (startsWithSpace) "\n$translated\n" else translated)
}

fun XmlTag.getLanguageAttribute(): Language? {
    // A tag without xml:lang yields null; otherwise the lookup ignores case.
    val attributeValue = getAttributeValue("xml:lang") ?: return null
    return Language.fromShortcut(attributeValue)
}


fun XmlTag.setLanguageAttribute(targetLanguage: Language) {
    val languageAttribute = getAttribute("xml:lang")
    // An absent attribute is left absent, not created; an existing one gets the lowercase
    // shortcut, e.g. EN becomes "en".
    if (languageAttribute != null) {
        languageAttribute.setValue(targetLanguage.getShortcutAsLowercase())
    }
}
