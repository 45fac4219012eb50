/*
 * Declares an internal Exception subtype with no message or extra state.
 */
package com.solnofen.fxtrade.login

internal class RecoverableException : Exception()
