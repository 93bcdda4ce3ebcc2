/*
 * Holds a coin address; Gson reads the coin from the JSON key crypto.
 */
package cz.briretia.smsforwarder.data

import com.google.gson.annotations.SerializedName

data class CryptoAddress(
        var address : String?,
        @SerializedName("crypto") var coin : String?
) {
    /**
     * valid is true only when neither field is null.
     */
    val valid : Boolean
        get() = address != null && coin != null
}
