/*
 * Abstract base for an externalized message whose construction takes one text variant per
 * language.
 */
package de.renmetix.intellij.messages.domain

abstract class Externalization (translations: Map<Language, StringWithOrWithoutParameters>)
