/*
 * An IOException that also carries an integer status for callers.
 */
package de.lorroro.fahrer

import java.io.IOException

class ApiException(val status: Int, message: String) : IOException(message)
