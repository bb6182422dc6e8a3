/*
 * Holds one process-wide AppState, starting as ON_LAUNCHED, read and replaced freely.
 */
package com.drareren.startechup.key4lead.components.utils

object AppActivityState {
    private var state: AppState = AppState.ON_LAUNCHED
    fun getState() = state
    fun setState(state: AppState) { this.state = state }
}
