// Stand-in for IntelliJ IDEA: the core jar holds stripped copies of these folding types without their members; these take their place.
package com.intellij.lang.folding

import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.PossiblyDumbAware
import com.intellij.psi.PsiElement

interface FoldingBuilder : PossiblyDumbAware {
    fun getPlaceholderText(node: ASTNode): String?
    fun isCollapsedByDefault(node: ASTNode): Boolean
}

abstract class FoldingBuilderEx : FoldingBuilder {
    abstract fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor>
}
