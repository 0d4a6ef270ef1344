/*
 * Declares one suspending call that loads configuration as a ConfigResponse.
 */
package com.example

interface FetchConfigService {

    suspend fun fetchConfig(): ConfigResponse

}
