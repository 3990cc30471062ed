// Stand-in for IntelliJ IDEA: the core jar holds a stripped copy of this interface without insertString; this one takes its place.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.UserDataHolder

/**
 * Unless an implementation overrides them, addDocumentListener and setReadOnly do nothing and
 * isInBulkUpdate is false, whereas IntelliJ notifies listeners and enforces read-only.
 */
interface Document : UserDataHolder {
    fun getText(): String = getImmutableCharSequence().toString()
    fun getCharsSequence(): CharSequence = getImmutableCharSequence()
    fun getImmutableCharSequence(): CharSequence
    fun getTextLength(): Int = getImmutableCharSequence().length
    fun getLineCount(): Int
    fun getLineNumber(offset: Int): Int
    fun getLineStartOffset(line: Int): Int
    fun getLineEndOffset(line: Int): Int
    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
    fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
    fun isWritable(): Boolean
    fun getModificationStamp(): Long
    fun addDocumentListener(listener: DocumentListener) {}
    fun setReadOnly(isReadOnly: Boolean) {}
    fun setText(text: CharSequence)
    fun isInBulkUpdate(): Boolean = false

    companion object {
        @JvmField val EMPTY_ARRAY = arrayOf<Document>()
    }
}
