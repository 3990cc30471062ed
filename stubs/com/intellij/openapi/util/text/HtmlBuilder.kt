// Stand-in for IntelliJ IDEA: builds HTML from chunks.
package com.intellij.openapi.util.text

class HtmlBuilder {
    private val html = StringBuilder()

    fun append(chunk: HtmlChunk) = apply { html.append(chunk.toString()) }

    fun append(text: String) = append(HtmlChunk.text(text))

    fun appendLink(target: String, text: String) = append(HtmlChunk.link(target, text))

    override fun toString() = html.toString()
}
