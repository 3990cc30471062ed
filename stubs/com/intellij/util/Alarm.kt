// Stand-in for IntelliJ IDEA: runs requests after a delay on the UI thread, unless they are cancelled first.
package com.intellij.util

import javax.swing.Timer

class Alarm {
    private val timers = mutableListOf<Timer>()

    fun addRequest(request: Runnable, delayMillis: Long) {
        val timer = Timer(delayMillis.toInt(), null)
        timer.addActionListener { timers -= timer; request.run() }
        timer.isRepeats = false
        timers += timer
        timer.start()
    }

    fun cancelAllRequests() {
        timers.forEach { it.stop() }
        timers.clear()
    }
}
