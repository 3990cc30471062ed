/*
 * Exception carrying only a caller-supplied message about an unexpected class.
 */
package de.renmetix.intellij.messages.domain.exception

class WrongClassException(message: String) : Exception(message)
