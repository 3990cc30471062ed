/*
 * Reports a string whose parameter count differs from the count expected.
 */
package de.renmetix.intellij.messages.domain.exception

class InvalidNumberOfParametersException(expectedAmount: Number, actualAmount: Number, string: String)

    : Exception(
        "Expected $expectedAmount parameters but got $actualAmount for String '$string'")
