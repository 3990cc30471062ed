/*
 * Common supertype for message texts that do or don't carry parameters.
 */
package de.renmetix.intellij.messages.domain

abstract class StringWithOrWithoutParameters
