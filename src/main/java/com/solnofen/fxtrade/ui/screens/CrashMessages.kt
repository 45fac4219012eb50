package com.solnofen.fxtrade.ui.screens

/** The message of the exception the developer menu's "Crash Application" button throws. */
object CrashMessages {
    fun message(): String = "Test crash from the developer menu"
}
