/*
 * Builds the single Retrofit client for the app API, created lazily on first access and shared
 * afterwards, with responses decoded by kotlinx.serialization.
 */
package com.renvitro.app.network

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object NetworkModule {
    // The app API's host, a placeholder under the reserved .example domain
    const val BASE_URL = "https://api.domain-ledger.example/"

    /**
     * Unknown JSON keys are skipped, so extra fields the API sends don't make decoding throw.
     */
    private val json = Json { ignoreUnknownKeys = true }

    val seekerApi: SeekerApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(OkHttpClient())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SeekerApiService::class.java)
    }
}
