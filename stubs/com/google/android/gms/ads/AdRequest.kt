// Stand-in for Google Mobile Ads' AdRequest, an ad service that is not served here; it only holds its agent.
package com.google.android.gms.ads

class AdRequest private constructor(val requestAgent: String?) {

    class Builder {
        private var requestAgent: String? = null

        fun setRequestAgent(requestAgent: String): Builder {
            this.requestAgent = requestAgent
            return this
        }

        fun build(): AdRequest {
            return AdRequest(requestAgent)
        }
    }
}
