// Stand-in for IntelliJ IDEA: which PSI element each fold region of an editor was built for.
package com.intellij.codeInsight.folding.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement

class EditorFoldingInfo {
    private val elements = mutableMapOf<FoldRegion, PsiElement>()

    fun getPsiElement(region: FoldRegion): PsiElement? = elements[region]

    fun addRegion(region: FoldRegion, element: PsiElement) { elements[region] = element }

    companion object {
        private val KEY = Key.create<EditorFoldingInfo>("EditorFoldingInfo")
        @JvmStatic fun get(editor: Editor): EditorFoldingInfo =
            editor.getUserData(KEY) ?: EditorFoldingInfo().also { editor.putUserData(KEY, it) }
    }
}
