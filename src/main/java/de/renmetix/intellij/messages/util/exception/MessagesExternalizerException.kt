/*
 * Message-only exception, thrown by createXmlElementToBeTranslated for unknown tag names.
 */
package de.renmetix.intellij.messages.util.exception

class MessagesExternalizerException(message: String) : Exception(message)
