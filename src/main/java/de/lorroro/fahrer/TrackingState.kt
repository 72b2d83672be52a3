/*
 * Singleton shared state: an observable status snapshot and the latest server error text.
 */
package de.lorroro.fahrer

import kotlinx.coroutines.flow.MutableStateFlow

/** Prozess-weiter Live-Status. */
object TrackingState {
    val status = MutableStateFlow(TrackingStatus())

    /** Letzte Server-Fehlermeldung */
    @Volatile var serverError: String = ""
}
