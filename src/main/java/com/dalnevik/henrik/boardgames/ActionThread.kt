/*
 * Runs a given lambda on a new thread and logs any InterruptedException.
 */
package com.dalnevik.henrik.boardgames

class ActionThread(val action: () -> Unit) : Thread(){
    override fun run() {

        try {
            action()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }


    }
}
