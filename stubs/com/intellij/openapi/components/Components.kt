// Stand-in for IntelliJ IDEA: components whose state the IDE persists.
package com.intellij.openapi.components

interface PersistentStateComponent<T> {
    fun getState(): T?
    fun loadState(state: T)
}

@Retention(AnnotationRetention.RUNTIME)
annotation class State(val name: String, val storages: Array<Storage> = [])

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "")
