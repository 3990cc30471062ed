// Stand-in for IntelliJ IDEA: inheritor, overrider and reference searches, done over the project's Java files.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.CollectionQuery
import com.intellij.util.Query
import standin.Host

private inline fun <reified T : PsiElement> all(scope: GlobalSearchScope): List<T> =
    Host.javaFiles(scope).flatMap { PsiTreeUtil.findChildrenOfType(it, T::class.java) }

object ClassInheritorsSearch {
    @JvmStatic
    fun search(aClass: PsiClass, scope: GlobalSearchScope, checkDeep: Boolean): Query<PsiClass> =
        CollectionQuery(all<PsiClass>(scope).filter { it.isInheritor(aClass, checkDeep) })
}

object OverridingMethodsSearch {
    @JvmStatic
    fun search(method: PsiMethod, scope: GlobalSearchScope, checkDeep: Boolean): Query<PsiMethod> {
        fun overrides(candidate: PsiMethod): Boolean =
            candidate.findSuperMethods().any { it == method || (checkDeep && overrides(it)) }
        return CollectionQuery(all<PsiMethod>(scope).filter { it != method && overrides(it) })
    }
}

/**
 * Only Java code references; the IDE also finds them in XML and other files.
 */
object ReferencesSearch {
    @JvmStatic
    fun search(element: PsiElement, scope: GlobalSearchScope): Query<PsiReference> =
        CollectionQuery(all<PsiJavaCodeReferenceElement>(scope).filter { it.isReferenceTo(element) })
}
