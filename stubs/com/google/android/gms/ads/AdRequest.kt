// Stand-in for Google Mobile Ads' AdRequest, an ad service that is not served here; it requests nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        /**
         * The agent is dropped here, unlike Google Mobile Ads, which keeps it.
         */
        fun setRequestAgent(requestAgent: String): Builder {
            return this
        }

        fun build(): AdRequest {
            return AdRequest()
        }
    }
}
