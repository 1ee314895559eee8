/*
 * Declares Retrofit suspend endpoints: three POST calls whose relative paths resolve against the
 * client's base URL and send JSON bodies, plus one GET whose absolute URL bypasses that base.
 */
package com.renvitro.app.network

import com.renvitro.app.data.DomainsResponse
import com.renvitro.app.data.PriceDataResponse
import com.renvitro.app.data.PriceRequest
import com.renvitro.app.data.SingleDomainResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SeekerApiService {

    @POST("allDomains")
    suspend fun getAllDomains(
        @Body request: DomainListRequest = DomainListRequest()
    ): DomainsResponse

    @POST("domain")
    suspend fun searchDomain(
        @Body body: Map<String, String>
    ): SingleDomainResponse

    @POST("priceData")
    suspend fun getPriceData(
        @Body request: PriceRequest
    ): PriceDataResponse

    // Get tracker token stats from DexScreener
    @GET("https://api.dexscreener.com/latest/dex/tokens/ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS")
    suspend fun getTrackerStats(): DexScreenerResponse
}
