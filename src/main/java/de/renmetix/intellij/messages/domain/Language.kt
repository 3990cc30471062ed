/*
 * Supported message languages, each with an uppercase shortcut, plus lookups between shortcuts and
 * constants.
 */
package de.renmetix.intellij.messages.domain

enum class Language(val shortcut: String) {
    DE("DE"), EN("EN");

    companion object {
        private val map : Map<String, Language> by lazy { values().associateBy { value -> value.shortcut } }
        /**
         * Counts the shortcut keys, so the two constants give 2.
         */
        val amountOfLanguages = map.size
        /**
         * Uppercases the input first, so "de" finds DE; an unknown shortcut gives null.
         */
        fun fromShortcut(shortcut: String) = map[shortcut.uppercase()]
    }

    fun getShortcutAsLowercase() : String {
        return shortcut.lowercase()
    }

    /**
     * Every constant except this one, in declaration order: DE yields [EN].
     */
    fun getAllOtherLanguages() : List<Language> {
        return Language.values()
                .filter { it != this }
    }

}
