/*
 * Helpers that turn dotted keys into Java identifiers, check such names and shorten preview text.
 */
package de.renmetix.intellij.messages.util.extensions

import de.renmetix.intellij.messages.domain.StringWithParameters

fun String.toStringWithParameters(): StringWithParameters {
    return StringWithParameters(this, mutableMapOf())
}

val charsToRemove by lazy { "[^a-zA-Z\\d_]".toRegex() }

fun String.toLegalJavaName(): String {
    val splitName = this.split(".")
    val otherNames = splitName.drop(1)
    val firstName = splitName[0]
    val withLowercaseFirstLetter = if (firstName.isNotEmpty()) {
        "${firstName[0].lowercaseChar()}${firstName.substring(1)}"
    } else {
        firstName
    }
    // The lowercased first part is the join prefix and each later part gets an uppercase first
    // letter, so "TEXT.Id_OF_MESSAGE" becomes "tEXTId_OF_MESSAGE".
    val name = otherNames.joinToString("", withLowercaseFirstLetter) {
        if (it.isNotEmpty()) {
            "${it[0].uppercaseChar()}${it.substring(1)}"
        } else {
            it
        }
    }
    return name.replace(charsToRemove, "")
}

val validJavaName by lazy { "^[a-z]\\w*$".toRegex() }

fun String.isLegalJavaName(): Boolean {
    return this.matches(validJavaName)
}

fun String.truncate(maxChars: Int): String {
    return if (this.length <= maxChars) {
        this
    } else {
        // Text no longer than maxChars comes back unchanged; otherwise "Hello world" with 5
        // becomes "Hello" followed by the marker.
        this.take(maxChars) + " […]\""
    }
}
