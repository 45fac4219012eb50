package unnamed

import com.solnofen.fxtrade.sdk.FxClientError

/**
 * Reads the "errorCode" of an error body: the server's numeric code, looked up in ApiClient's code
 * table. An unknown number gives null; a code that is not a number throws NumberFormatException.
 */
internal object ErrorCodeMapper {
    fun fromCode(code: String): FxClientError.ErrorCode? = ApiClient.errorCodes.get(code.trim().toInt())
}
