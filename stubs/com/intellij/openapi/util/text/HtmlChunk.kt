// Stand-in for IntelliJ IDEA: the core jar holds a stripped copy of this class without span and link; this one takes its place.
package com.intellij.openapi.util.text

/**
 * Element.child and addText change this element in place, whereas IntelliJ's immutable Element
 * returns a new one and leaves the original unchanged.
 */
abstract class HtmlChunk {
    abstract fun appendTo(builder: StringBuilder)

    override fun toString() = StringBuilder().also(::appendTo).toString()

    class Element internal constructor(private val tag: String, private val attributes: String) : HtmlChunk() {
        private val children = mutableListOf<HtmlChunk>()

        fun addText(text: String) = child(text(text))

        fun child(chunk: HtmlChunk) = apply { children += chunk }

        override fun appendTo(builder: StringBuilder) {
            builder.append("<$tag$attributes>")
            children.forEach { it.appendTo(builder) }
            builder.append("</$tag>")
        }
    }

    companion object {
        @JvmStatic fun text(text: String): HtmlChunk = object : HtmlChunk() {
            override fun appendTo(builder: StringBuilder) { builder.append(StringUtil.escapeXmlEntities(text)) }
        }

        @JvmStatic fun span(style: String) = Element("span", " style=\"${StringUtil.escapeXmlEntities(style)}\"")

        @JvmStatic fun link(target: String, text: String) = Element("a", " href=\"${StringUtil.escapeXmlEntities(target)}\"").addText(text)
    }
}
