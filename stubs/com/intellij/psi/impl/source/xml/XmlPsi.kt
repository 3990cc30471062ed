// Stand-in for IntelliJ IDEA: the XML PSI, on a file parsed here; edits change the tree, and its text is the file's new text.
package com.intellij.psi.impl.source.xml

import com.intellij.openapi.util.text.StringUtil
import com.intellij.lang.FileASTNode
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.light.LightElement
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.psi.xml.XmlTagValue
import com.intellij.psi.xml.XmlText
import com.intellij.util.IncorrectOperationException

/**
 * A light XML tree built by its own scan of the file's text, not by IntelliJ's parser. Nodes hold
 * raw text pieces, offsets are summed from siblings on each call, and file-level AST and
 * view-provider access throw. Edits change node lists and strings directly, so the text is rebuilt
 * from the tree and nothing is reparsed or reformatted.
 */
object XmlLanguageStandIn : Language("XML")

abstract class XmlNode(manager: PsiManager) : LightElement(manager, XmlLanguageStandIn) {
    var parentNode: XmlNode? = null
    val kids = mutableListOf<XmlNode>()

    abstract fun ownCopy(): XmlNode
    abstract override fun getText(): String

    fun adopt(node: XmlNode) = node.also { it.parentNode = this }

    override fun getParent(): PsiElement? = parentNode
    override fun getChildren(): Array<PsiElement> = kids.toTypedArray()
    override fun getFirstChild(): PsiElement? = kids.firstOrNull()
    override fun getLastChild(): PsiElement? = kids.lastOrNull()
    override fun getNextSibling(): PsiElement? = parentNode?.kids?.let { it.getOrNull(it.indexOf(this) + 1) }
    override fun getPrevSibling(): PsiElement? = parentNode?.kids?.let { it.getOrNull(it.indexOf(this) - 1) }
    override fun getContainingFile(): PsiFile? = generateSequence(this) { it.parentNode }.last() as? PsiFile
    /**
     * Stays true even after delete, whereas IntelliJ invalidates a deleted element.
     */
    override fun isValid() = true

    override fun getStartOffsetInParent(): Int {
        val parent = parentNode ?: return 0
        val before = parent.kids.takeWhile { it !== this }.sumOf { it.text.length }
        return before + ((parent as? XmlTagImpl)?.startTag?.length ?: 0)
    }

    override fun getTextRange(): TextRange {
        val start = generateSequence(this) { it.parentNode }.sumOf { it.startOffsetInParent }
        return TextRange(start, start + text.length)
    }

    override fun getTextOffset() = textRange.startOffset

    /**
     * Gives the deepest tag, text or raw node that covers the offset, where IntelliJ gives a leaf
     * token; an offset inside a start tag gives the tag itself.
     */
    override fun findElementAt(offset: Int): PsiElement? {
        val kid = kids.firstOrNull { offset in it.startOffsetInParent until it.startOffsetInParent + it.text.length }
        return kid?.findElementAt(offset - kid.startOffsetInParent) ?: this.takeIf { offset in 0 until text.length }
    }

    override fun copy(): PsiElement = ownCopy().also { copy -> kids.forEach { copy.kids += copy.adopt(it.copy() as XmlNode) } }

    /** Inserts the element after the anchor, on a line of its own as the formatter would put it. */
    override fun addAfter(element: PsiElement, anchor: PsiElement?): PsiElement {
        val index = kids.indexOf(anchor) + 1
        // Only the blank text before the anchor is copied as indent; no formatter runs, unlike
        // IntelliJ, so nothing else is reindented.
        val indent = (anchor?.prevSibling as? XmlTextImpl)?.raw?.takeIf { it.isBlank() }
        kids.add(index, adopt(element as XmlNode))
        if (indent != null) kids.add(index, adopt(XmlTextImpl(manager, indent)))
        return element
    }

    override fun delete() {
        parentNode?.kids?.remove(this)
        parentNode = null
    }

    override fun toString() = "${javaClass.simpleName}:$text"
}

class XmlTextImpl(manager: PsiManager, var raw: String) : XmlNode(manager), XmlText {
    override fun ownCopy() = XmlTextImpl(manager, raw)
    override fun getText() = raw
    override fun getFirstChild(): PsiElement? = if (raw.firstOrNull()?.isWhitespace() == true) WhiteSpace(manager, raw.takeWhile { it.isWhitespace() }) else null
    override fun setValue(value: String) {
        raw = StringUtil.escapeXmlEntities(value)
    }
}

class WhiteSpace(manager: PsiManager, private val raw: String) : XmlNode(manager), PsiWhiteSpace {
    override fun ownCopy() = WhiteSpace(manager, raw)
    override fun getText() = raw
}

/** A comment, processing instruction, CDATA section or declaration, kept as it is. */
class XmlRaw(manager: PsiManager, private val raw: String) : XmlNode(manager) {
    override fun ownCopy() = XmlRaw(manager, raw)
    override fun getText() = raw
}

private val ATTRIBUTE = Regex("""([\w:.-]+)\s*=\s*("([^"]*)"|'([^']*)')""")

class XmlAttributeImpl(private val tag: XmlTagImpl, private val name: String) : XmlNode(tag.manager), XmlAttribute {
    private val match get() = ATTRIBUTE.findAll(tag.startTag).firstOrNull { it.groupValues[1] == name }
    override val value: String? get() = match?.let { it.groups[3]?.value ?: it.groups[4]?.value }
    override fun setValue(value: String) {
        val range = match?.groups?.get(2)?.range ?: return
        tag.startTag = tag.startTag.replaceRange(range, "\"$value\"")
    }
    override fun ownCopy() = XmlAttributeImpl(tag, name)
    override fun getText() = match?.value ?: ""
}

class XmlTagImpl(manager: PsiManager, var startTag: String, var endTag: String) : XmlNode(manager), XmlTag {
    override fun ownCopy() = XmlTagImpl(manager, startTag, endTag)
    override fun getText() = startTag + kids.joinToString("") { it.text } + endTag
    override fun getName() = startTag.drop(1).takeWhile { !it.isWhitespace() && it != '>' && it != '/' }
    override fun setName(name: String): PsiElement = throw IncorrectOperationException("renaming tags is not supported here")
    override val localName get() = name.substringAfter(':')
    override val value = object : XmlTagValue {
        override val children get() = kids.filterIsInstance<XmlTagChild>().toTypedArray()
    }
    /**
     * A new attribute object is made on each call and found again by name in the start tag, so two
     * calls give distinct objects, unlike IntelliJ's single PSI element.
     */
    override fun getAttribute(qname: String): XmlAttribute? =
        XmlAttributeImpl(this, qname).takeIf { it.value != null }
    override fun getAttributeValue(qname: String) = getAttribute(qname)?.value
}

class XmlFileImpl(manager: PsiManager, private val file: VirtualFile) : XmlNode(manager), XmlFile {
    override val rootTag get() = kids.filterIsInstance<XmlTag>().firstOrNull()
    override fun ownCopy() = XmlFileImpl(manager, file)
    override fun getText() = kids.joinToString("") { it.text }
    override fun getVirtualFile() = file
    override fun getContainingDirectory(): PsiDirectory? = file.parent?.let(manager::findDirectory)
    override fun getParent(): PsiDirectory? = containingDirectory
    override fun getContainingFile() = this
    override fun getModificationStamp() = file.modificationStamp
    override fun getOriginalFile() = this
    override fun getFileType(): FileType = file.fileType
    override fun getPsiRoots(): Array<PsiFile> = arrayOf(this)
    override fun getViewProvider(): FileViewProvider = throw UnsupportedOperationException("no view provider for the XML stand-in")
    override fun getNode(): FileASTNode = throw UnsupportedOperationException("no AST for the XML stand-in")
    override fun subtreeChanged() {}
    override fun isDirectory() = false
    override fun getName() = file.name
    override fun setName(name: String): PsiElement = throw IncorrectOperationException("renaming files is not supported here")
    override fun processChildren(processor: PsiElementProcessor<in PsiFileSystemItem>) = true
    override fun checkSetName(name: String?) {}

    companion object {
        /** Parses the file into tags, texts and raw pieces, keeping every character. */
        fun parse(manager: PsiManager, file: VirtualFile): XmlFileImpl {
            val text = String(file.contentsToByteArray(), file.charset)
            val root = XmlFileImpl(manager, file)
            val open = ArrayDeque<XmlNode>().apply { addLast(root) }
            var i = 0
            fun until(end: String) = (text.indexOf(end, i).takeIf { it >= 0 }?.plus(end.length) ?: text.length)
            while (i < text.length) {
                val end: Int
                when {
                    text.startsWith("<!--", i) -> { end = until("-->"); open.last().kids += open.last().adopt(XmlRaw(manager, text.substring(i, end))) }
                    text.startsWith("<![CDATA[", i) -> { end = until("]]>"); open.last().kids += open.last().adopt(XmlRaw(manager, text.substring(i, end))) }
                    text.startsWith("<?", i) || text.startsWith("<!", i) -> { end = until(">"); open.last().kids += open.last().adopt(XmlRaw(manager, text.substring(i, end))) }
                    text.startsWith("</", i) -> { end = until(">"); (open.removeLast() as? XmlTagImpl)?.endTag = text.substring(i, end) }
                    text[i] == '<' -> {
                        var j = i
                        var quote: Char? = null
                        while (j < text.length && (quote != null || text[j] != '>')) {
                            if (quote == null && (text[j] == '"' || text[j] == '\'')) quote = text[j] else if (text[j] == quote) quote = null
                            j++
                        }
                        end = minOf(j + 1, text.length)
                        val tag = XmlTagImpl(manager, text.substring(i, end), "")
                        open.last().kids += open.last().adopt(tag)
                        if (!tag.startTag.endsWith("/>")) open.addLast(tag)
                    }
                    else -> { end = text.indexOf('<', i).takeIf { it >= 0 } ?: text.length; open.last().kids += open.last().adopt(XmlTextImpl(manager, text.substring(i, end))) }
                }
                i = end
            }
            return root
        }
    }
}
