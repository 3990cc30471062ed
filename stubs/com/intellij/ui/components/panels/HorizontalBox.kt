// Stand-in for IntelliJ IDEA: a panel that lays out its components in a row.
package com.intellij.ui.components.panels

import javax.swing.BoxLayout
import javax.swing.JPanel

class HorizontalBox : JPanel() {
    init { layout = BoxLayout(this, BoxLayout.X_AXIS) }
}
