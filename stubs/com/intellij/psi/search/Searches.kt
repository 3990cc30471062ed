// Stand-in for IntelliJ IDEA: class lookup by short name and directory scopes, over the project's Java files.
package com.intellij.psi.search

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiTreeUtil
import standin.Host

class PsiShortNamesCache(private val project: Project) {
    /**
     * Scans the project's Java files on each call instead of an index, so library classes are
     * never found, unlike IntelliJ.
     */
    fun getClassesByName(name: String, scope: GlobalSearchScope): Array<PsiClass> =
        Host.javaFiles(scope).flatMap { PsiTreeUtil.findChildrenOfType(it, PsiClass::class.java) }
            .filter { it.name == name }.toTypedArray()

    companion object {
        @JvmStatic fun getInstance(project: Project) = PsiShortNamesCache(project)
    }
}

object GlobalSearchScopesCore {
    @JvmStatic
    fun directoryScope(project: Project, directory: VirtualFile, withSubdirectories: Boolean): GlobalSearchScope =
        object : GlobalSearchScope(project) {
            override fun contains(file: VirtualFile) =
                if (withSubdirectories) VfsUtilCore.isAncestor(directory, file, false) else file.parent == directory
            override fun isSearchInModuleContent(aModule: Module) = true
            override fun isSearchInLibraries() = false
        }
}
