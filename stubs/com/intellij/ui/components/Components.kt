// Stand-in for IntelliJ IDEA: its check box and text field, plain Swing ones here.
package com.intellij.ui.components

import javax.swing.JCheckBox
import javax.swing.JTextField

class JBCheckBox(text: String) : JCheckBox(text)

class JBTextField : JTextField()
