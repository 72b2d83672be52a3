/*
 * Immutable vehicle record: numeric id, plate, name and color string.
 */
package de.lorroro.fahrer

data class Vehicle(val id: Long, val plate: String, val name: String, val color: String)
