/*
 * Text variant with no parameters, holding one mutable content string.
 */
package de.renmetix.intellij.messages.domain

data class StringWithoutParameters(var content: String = "") : StringWithOrWithoutParameters()
