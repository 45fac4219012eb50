/*
 * Turns a deserialized push payload into a ParsedArgs notification model. parse dispatches on
 * which payload part is set. The price-signal path resolves its title and body format strings by
 * resource name through reflection and reports any failure as null. The execution path builds its
 * texts from the title resource that the alert type maps to.
 */
package com.solnofen.fxtrade.gcm.data

import android.content.Context
import android.content.res.Resources

import com.solnofen.fxtrade.R.string
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.gcm.processor.AlertProcessor.ParsedArgs

import unnamed.AlertIntents
import unnamed.Logger
import unnamed.PairFactory
import unnamed.normalize

// Looks up a string resource by its field name; falls back to the name itself on failure.
private fun getStringFromKey(res: Resources, resourceName: String?): String? {
    var key = resourceName
    try {
        // A null or unknown name makes getField throw; the catch logs it and the original name is
        // returned, so a null name yields null.
        val field = string::class.java.getField(resourceName)
        val stringId = field.getInt(null)
        key = res.getString(stringId)

    } catch (ex: Exception) {
        Logger.log(ex, "Caught exception loading string resource named ${resourceName}")
    }
    return key
}


/**
 * Parse the payload's [FxAlert] data model into a [ParsedArgs] model.
 */
fun FxAlert.parse(context: Context): ParsedArgs? {
    // The price signal is checked first, so a payload carrying both parts is treated as a price
    // signal; a payload with neither part gives null.
    return when {
        this.isPriceSignal -> {
            this.parsePriceSignal(context)
        }
        this.isExecution -> {
            this.parseExecutionAlert(context)
        }
        else -> null
    }
}

/**
 * Parse execution alert objects meant for processing.
 */
fun FxAlert.parseExecutionAlert(context: Context) =
    this.execution?.parse(context)

fun FxAlert.parsePriceSignal(context: Context): ParsedArgs? {
    // Stays null unless both format strings resolve; any exception, such as an empty locArgs or a
    // missing pricesignal, is logged and also yields null.
    var result: ParsedArgs? = null
    try {
        val resources = context.resources

        // Price Signal Alert Strings

        val provider = locArgs[0].normalize()
        val localizedTitleKey = getStringFromKey(resources!!, titleLocKey)
        if (localizedTitleKey != null) {
            val title = localizedTitleKey.format(provider)
            // The body arguments are the normalized provider followed by the remaining locArgs, so
            // ["a","b","c"] gives normalized "a", then "b" and "c".
            val message = listOf(provider!!, *locArgs.drop(1).toTypedArray())
            val localizedFormattedBodyKey = getStringFromKey(resources, locKey)
            if (localizedFormattedBodyKey != null) {
                val body = localizedFormattedBodyKey.format(*message.toTypedArray())
                val alertId = this.pricesignal!!.id
                val type = this.pricesignal!!.type
                val intent = AlertIntents.createSignalIntent(
                        context,
                        provider,
                        type,
                        this.pricesignal!!.accountID,
                        AlertIntents.toKey(title))

                result = ParsedArgs(
                        title,
                        body,
                        "Triggered price signal",
                        alertId,
                        channelId = "signal",
                        launchIntent = intent
                )
            }

        }
    } catch (ex: Exception) {
        Logger.error(ex, "Caught exception processing Price Signal payload")
    }
    return result
}

/**
 * Parse a trigger order or margin alert into a [ParsedArgs] model.
 */
fun ExecutionAlert.parse(context: Context): ParsedArgs {
    // The title resource chosen for the alert type also decides which branch below builds the
    // message.
    val name: Int = AlertIntents.getTitleRes(this.type)
    val optionalName = context.getString(name)

    // Each branch returns a pair whose first part is an English type label, used only in the
    // summary, and whose second part is the localized body.
    val (type, message) = when(name) {
        R.string.price_alert -> PairFactory.create("Price alert", context.getString(R.string.x_reached_x, this.symbol,
                this.price))
        R.string.margin_close_call -> PairFactory.create("Margin close call",
                context.getString(R.string.your_account_x_was_margin_called, this.accountData?.accountName))
        R.string.margin_alert -> {
            // A non-blank alertLevel selects the text that quotes the level; a null or blank level
            // falls back to the plain margin-call text.
            val paramSummary = if (!this.alertLevel.isNullOrBlank()) {
                context.getString(R.string.within_x_of_being_margin_called,
                        this.accountData?.accountName,
                        this.alertLevel);
            } else {
                context.getString(R.string.account_alerted_of_margin_call,
                        this.accountData?.accountName)
            }

            // The label embeds alertLevel as is, so a null level reads "Margin alert:  level
            // null".
            PairFactory.create("Margin alert:  level ${this.alertLevel}", paramSummary)
        }
        else -> {
            // default case describes any other type of triggered order

            PairFactory.create("Triggered ${optionalName} ${this.transactionId}",
                    context.getString(R.string.x_x_triggered_at_x_on_account_x,
                            optionalName,
                            this.transactionId,
                            this.price,
                            this.accountData?.accountName))
        }
    }

    val title = context.getString(R.string.x_triggered, optionalName)
    // transactionId and type must be non-null here; unlike the price-signal parser, nothing on
    // this path catches the resulting exception.
    val alertId = this.transactionId!!
    val category = AlertIntents.getCategory(this.type!!)
    val summary: String = "Type ${this.type}:  $type"

    // The launch intent reuses the title text both as its label and, through toKey, as its key.
    val intent = AlertIntents.createIntent(context,
            context.getString(R.string.x_triggered, optionalName),
            this.type!!,
            this.accountData?.accountID,
            AlertIntents.toKey(context.getString(R.string.x_triggered, optionalName)))
    return ParsedArgs(title!!, message!!, summary, alertId, channelId = category, launchIntent = intent)
}
