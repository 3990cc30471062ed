// Stand-in for IntelliJ IDEA: one fold region a folding builder asks for.
package com.intellij.lang.folding

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class FoldingDescriptor(val element: ASTNode, val range: TextRange) {
    constructor(element: PsiElement, range: TextRange) : this(element.node, range)
}
