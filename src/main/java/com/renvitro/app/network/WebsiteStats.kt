/*
 * Plain value holder for site figures, with no serialization annotation.
 */
package com.renvitro.app.network

/**
 * Callers that omit tracker24hVolume get 0.0.
 */
data class WebsiteStats(val today: Int, val fundValueSol: Double, val tracker24hVolume: Double = 0.0)
