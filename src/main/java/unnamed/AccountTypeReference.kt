/*
 * Jackson type token that lets readValue turn JSON into a TradingAccount.
 */
package unnamed

import com.fasterxml.jackson.core.type.TypeReference
import com.solnofen.fxtrade.core.model.TradingAccount

class AccountTypeReference : TypeReference<TradingAccount>()
