// Stand-in for IntelliJ IDEA: copies bean properties. The core jar has this class without copyBean, so this one takes its place.
package com.intellij.util.xmlb

import java.beans.Introspector

object XmlSerializerUtil {
    @JvmStatic
    fun <T : Any> copyBean(from: T, to: T) {
        Introspector.getBeanInfo(from.javaClass).propertyDescriptors
            .filter { it.readMethod != null && it.writeMethod != null }
            .forEach { it.writeMethod.invoke(to, it.readMethod.invoke(from)) }
    }
}
