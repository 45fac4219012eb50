/*
 * Holds one account transaction in final fields, filled either by the long constructor or by the
 * nested Builder, whose two constructors seed the id, type, reason, batch and reference strings.
 * The has-methods decide which optional fields count as present, mostly by requiring a value that
 * is non-null and strictly positive. toString uses those checks to print only the present fields.
 * equals and hashCode draw on the same subset of fields (id, account, units, side, instrument,
 * batch and timestamp), so type, reason and every BigDecimal field play no part in identity.
 * isFifoViolation classifies rejects and cancels by their reason.
 */
package unnamed;

import com.solnofen.fxtrade.sdk.ExecuteReason;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.TransactionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public final class SolnofenTransaction {
    public final boolean flag;
    public final double units;
    public final long duration;
    public final long id;
    public final long orderLink;
    /**
     * The Builder sets this from Date.getTime, so it counts milliseconds since the epoch; it stays
     * 0 when withTimestamp is never called.
     */
    public final long timestampMillis;
    public final long tradeLink;
    public final BigDecimal amount;
    public final BigDecimal commission;
    public final BigDecimal halfSpreadCost;
    public final BigDecimal guaranteedStopPremium;
    public final BigDecimal interest;
    public final BigDecimal lowerBound;
    public final BigDecimal marginRate;
    public final BigDecimal marginUsed;
    /**
     * Builder.withPriceAsk fills this field and Builder.withPrice fills priceBid; only this field
     * is tested by hasPrice and printed.
     */
    public final BigDecimal price;
    public final BigDecimal priceBid;
    public final BigDecimal profitLoss;
    public final BigDecimal stopLoss;
    public final BigDecimal takeProfit;
    public final BigDecimal trailingStop;
    public final BigDecimal upperBound;
    public final String accountId;
    public final String batchId;
    /**
     * The Builder defaults this to an empty string, and hasHomeCurrency only tests for null. A
     * built transaction therefore prints an empty HomeCurrency label unless the Builder field was
     * set to null.
     */
    public final String homeCurrency;
    public final String instrument;
    public final String referenceId;
    public final ExecuteReason reason;
    public final TradingSide side;
    public final TransactionType type;

    public long getId() {
        return this.id;
    }

    /**
     * Each of the three order-reject types counts only with its own matching FIFO safeguard
     * reason; for example, TAKE_PROFIT_ORDER_REJECT with the stop-loss safeguard reason gives
     * false. ORDER_CANCEL counts with any of three FIFO reasons, and every other type gives false.
     * A null type, or a null reason under ORDER_CANCEL, makes the switch throw
     * NullPointerException.
     */
    public boolean isFifoViolation() {
        switch (this.type) {
            case STOP_LOSS_ORDER_REJECT:
                return this.reason == ExecuteReason.STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD;
            case TAKE_PROFIT_ORDER_REJECT:
                return this.reason == ExecuteReason.TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD;
            case TRAILING_STOP_LOSS_ORDER_REJECT:
                return this.reason == ExecuteReason.TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD;
            case ORDER_CANCEL:
                switch (this.reason) {
                    case FIFO_VIOLATION:
                    case FIFO_VIOLATION_SAFEGUARD_PARTIAL_CLOSE_VIOLATION:
                    case FIFO_VIOLATION_SAFEGUARD_VIOLATION:
                        return true;
                    default:
                        return false;
                }
        }
        return false;
    }

    /**
     * Stores every argument as given, with no null or range checks. The parameter order differs
     * from the field order, so callers must follow the parameter list exactly, as Builder.build
     * does.
     */
    public SolnofenTransaction(long id, String accountId, TransactionType type, String batchId, TradingSide side, double units, ExecuteReason reason, String referenceId, String instrument, long timestampMillis, BigDecimal price, BigDecimal priceBid, BigDecimal profitLoss, BigDecimal marginUsed, BigDecimal interest, BigDecimal upperBound, BigDecimal lowerBound, BigDecimal amount, BigDecimal stopLoss, boolean flag, BigDecimal takeProfit, long duration, long orderLink, long tradeLink, BigDecimal trailingStop, String homeCurrency, BigDecimal marginRate, BigDecimal halfSpreadCost, BigDecimal commission, BigDecimal guaranteedStopPremium) {
        this.id = id;
        this.accountId = accountId;
        this.type = type;
        this.batchId = batchId;
        this.side = side;
        this.units = units;
        this.reason = reason;
        this.referenceId = referenceId;
        this.instrument = instrument;
        this.timestampMillis = timestampMillis;
        this.price = price;
        this.priceBid = priceBid;
        this.profitLoss = profitLoss;
        this.marginUsed = marginUsed;
        this.interest = interest;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.amount = amount;
        this.stopLoss = stopLoss;
        this.flag = flag;
        this.takeProfit = takeProfit;
        this.duration = duration;
        this.orderLink = orderLink;
        this.tradeLink = tradeLink;
        this.trailingStop = trailingStop;
        this.homeCurrency = homeCurrency;
        this.marginRate = marginRate;
        this.halfSpreadCost = halfSpreadCost;
        this.commission = commission;
        this.guaranteedStopPremium = guaranteedStopPremium;
    }

    public ExecuteReason getReason() {
        return this.reason;
    }

    public TransactionType getType() {
        return this.type;
    }

    /**
     * Zero or negative amounts count as absent; for example, -5 gives false and is not printed.
     */
    public boolean hasAmount() {
        return this.amount != null && this.amount.signum() == 1;
    }

    /**
     * Comparing zero to the value gives the same strictly positive test as the signum() == 1
     * checks elsewhere.
     */
    public boolean hasCommission() {
        return this.commission != null && BigDecimal.ZERO.compareTo(this.commission) < 0;
    }

    /**
     * Only zero means absent; a negative duration counts as present.
     */
    public boolean hasDuration() {
        return this.duration != 0;
    }

    public boolean hasGuaranteedStopPremium() {
        return this.guaranteedStopPremium != null && BigDecimal.ZERO.compareTo(this.guaranteedStopPremium) < 0;
    }

    public boolean hasHalfSpreadCost() {
        return this.halfSpreadCost != null && this.halfSpreadCost.signum() == 1;
    }

    /**
     * Returns true for the same object; otherwise it requires a SolnofenTransaction whose id,
     * accountId, units, side, instrument, batchId and timestampMillis all pass the EqualityUtils
     * checks. No other field is compared.
     */
    public boolean equals(Object obj) {
        return obj != null && (obj == this || (obj instanceof SolnofenTransaction && EqualityUtils.longsEqual(this.id, ((SolnofenTransaction) obj).id) && EqualityUtils.objectsEqual(this.accountId, ((SolnofenTransaction) obj).accountId) && EqualityUtils.doublesEqual(this.units, ((SolnofenTransaction) obj).units) && EqualityUtils.objectsEqual(this.side, ((SolnofenTransaction) obj).side) && EqualityUtils.objectsEqual(this.instrument, ((SolnofenTransaction) obj).instrument) && EqualityUtils.objectsEqual(this.batchId, ((SolnofenTransaction) obj).batchId) && EqualityUtils.longsEqual(this.timestampMillis, ((SolnofenTransaction) obj).timestampMillis)));
    }

    public boolean hasHomeCurrency() {
        return this.homeCurrency != null;
    }

    public boolean hasInterest() {
        return this.interest != null && this.interest.signum() == 1;
    }

    public boolean hasLowerBound() {
        return this.lowerBound != null && this.lowerBound.signum() == 1;
    }

    /**
     * Combines the same seven fields that equals compares, using the 17/31 multiply-and-add
     * scheme. Each long, and the bit pattern of units, is folded to an int by XORing its high half
     * into its low half; for example, id 0x100000001 folds to 0.
     */
    public int hashCode() {
        return ((((((((((((17 * 31 + ((int) (this.id ^ (this.id >>> 32)))) * 31) + Objects.hashCode(this.accountId)) * 31) + ((int) (Double.doubleToLongBits(this.units) ^ (Double.doubleToLongBits(this.units) >>> 32)))) * 31) + Objects.hashCode(this.side)) * 31) + Objects.hashCode(this.instrument)) * 31) + Objects.hashCode(this.batchId)) * 31) + ((int) (this.timestampMillis ^ (this.timestampMillis >>> 32)));
    }

    public boolean hasMarginRate() {
        return this.marginRate != null && this.marginRate.signum() == 1;
    }

    public boolean hasMarginUsed() {
        return this.marginUsed != null && this.marginUsed.signum() == 1;
    }

    public boolean hasOrderLink() {
        return this.orderLink != 0;
    }

    public boolean hasPrice() {
        return this.price != null && this.price.signum() == 1;
    }

    /**
     * Unlike the other amount checks, this accepts negatives: any non-zero value, such as -12.5,
     * counts as present and is printed.
     */
    public boolean hasProfitLoss() {
        return this.profitLoss != null && this.profitLoss.signum() != 0;
    }

    public boolean hasStopLoss() {
        return this.stopLoss != null && this.stopLoss.signum() == 1;
    }

    public boolean hasInstrument() {
        return this.instrument != null;
    }

    public boolean hasTakeProfit() {
        return this.takeProfit != null && this.takeProfit.signum() == 1;
    }

    public boolean hasTradeLink() {
        return this.tradeLink != 0;
    }

    public boolean hasTrailingStop() {
        return this.trailingStop != null && this.trailingStop.signum() == 1;
    }

    /**
     * Only 0.0 means absent; negative units count as present.
     */
    public boolean hasUnits() {
        return this.units != 0.0d;
    }

    public boolean hasUpperBound() {
        return this.upperBound != null && this.upperBound.signum() == 1;
    }

    /**
     * Always prints the id, account, type and reason, then each optional field in a fixed order
     * only when its has-check passes. Type and reason must be non-null, because name() is called
     * on both.
     */
    public String toString() {
        StringBuilder result = new StringBuilder(64);
        result.append(this.id);
        result.append(" (ACC: ");
        result.append(this.accountId);
        result.append(" Type: ");
        result.append(this.type.name());
        result.append(" Reason: ");
        result.append(this.reason.name());
        if (hasInstrument()) {
            result.append(" Instrument: ");
            result.append(this.instrument);
        }
        if (hasUnits()) {
            result.append(" Units: ");
            result.append(this.units);
        }
        if (hasPrice()) {
            result.append(" Price: ");
            result.append(this.price);
        }
        if (hasProfitLoss()) {
            result.append(" ProfitLoss: ");
            result.append(this.profitLoss);
        }
        if (hasMarginUsed()) {
            result.append(" MarginUsed: ");
            result.append(this.marginUsed);
        }
        if (hasInterest()) {
            result.append(" Interest: ");
            result.append(this.interest);
        }
        if (hasUpperBound()) {
            result.append(" UpperBound: ");
            result.append(this.upperBound);
        }
        if (hasLowerBound()) {
            result.append(" LowerBound: ");
            result.append(this.lowerBound);
        }
        if (hasAmount()) {
            result.append(" Amount: ");
            result.append(this.amount);
        }
        if (hasStopLoss()) {
            result.append(" StopLoss: ");
            result.append(this.stopLoss);
        }
        if (hasTakeProfit()) {
            result.append(" TakeProfit: ");
            result.append(this.takeProfit);
        }
        if (hasDuration()) {
            result.append(" Duration: ");
            result.append(this.duration);
        }
        if (hasOrderLink()) {
            result.append(" OrderLink: ");
            result.append(this.orderLink);
        }
        if (hasTradeLink()) {
            result.append(" TradeLink: ");
            result.append(this.tradeLink);
        }
        if (hasTrailingStop()) {
            result.append(" TrailingStop: ");
            result.append(this.trailingStop);
        }
        if (hasHomeCurrency()) {
            result.append(" HomeCurrency: ");
            result.append(this.homeCurrency);
        }
        if (hasMarginRate()) {
            result.append(" MarginRate: ");
            result.append(this.marginRate);
        }
        if (hasHalfSpreadCost()) {
            result.append(" HalfSpreadCost: ");
            result.append(this.halfSpreadCost);
        }
        if (hasCommission()) {
            result.append(" Commission: ");
            result.append(this.commission);
        }
        if (hasGuaranteedStopPremium()) {
            result.append(" Premium for Guaranteed stop loss: ");
            result.append(this.guaranteedStopPremium);
        }
        result.append(") @");
        // timestamp is kept in milliseconds and printed in seconds
        result.append(BigDecimal.valueOf(this.timestampMillis).divide(BigDecimal.valueOf(1000)));
        return result.toString();
    }

    /**
     * Public fields hold default values until build passes them to the constructor. Only some
     * fields have with-methods; the others are set through the Builder constructors, assigned
     * directly, or left at their defaults.
     */
    public static class Builder {
        public long timestampMillis;
        public String accountId = null;
        public String batchId = null;
        public TransactionType type = null;
        public long id;
        public ExecuteReason reason = null;
        public String referenceId;
        public String instrument;
        public BigDecimal price;
        public BigDecimal profitLoss;
        public BigDecimal marginUsed;
        public BigDecimal amount;
        public BigDecimal lowerBound;
        public TradingSide side = null;
        public double units = 0.0d;
        public BigDecimal priceBid;
        public BigDecimal interest;
        public BigDecimal upperBound;
        public BigDecimal stopLoss;
        public BigDecimal takeProfit;
        public BigDecimal trailingStop;
        public boolean flag = false;
        public long duration = 0;
        public long orderLink = 0;
        public long tradeLink = 0;
        public String homeCurrency = "";
        public BigDecimal marginRate;
        public BigDecimal halfSpreadCost;
        public BigDecimal guaranteedStopPremium;
        public BigDecimal commission;

        /**
         * Each call creates a new transaction from the current field values, so one Builder can
         * produce several records.
         */
        public SolnofenTransaction build() {
            return new SolnofenTransaction(this.id, this.accountId, this.type, this.batchId, this.side, this.units, this.reason, this.referenceId, this.instrument, this.timestampMillis, this.price, this.priceBid, this.profitLoss, this.marginUsed, this.interest, this.upperBound, this.lowerBound, this.amount, this.stopLoss, this.flag, this.takeProfit, this.duration, this.orderLink, this.tradeLink, this.trailingStop, this.homeCurrency, this.marginRate, this.halfSpreadCost, this.commission, this.guaranteedStopPremium);
        }

        /**
         * Derives batchId from type.toString() and referenceId from reason.toString(), so both
         * arguments must be non-null.
         */
        public Builder(long id, TransactionType type, ExecuteReason reason) {
            this.id = id;
            this.type = type;
            this.batchId = type.toString();
            this.reason = reason;
            this.referenceId = reason.toString();
        }

        /**
         * Sets both type and reason to UNKNOWN and takes the two strings as given.
         */
        public Builder(long id, String batchId, String referenceId) {
            this.id = id;
            this.type = TransactionType.UNKNOWN;
            this.batchId = batchId;
            this.reason = ExecuteReason.UNKNOWN;
            this.referenceId = referenceId;
        }

        public Builder withAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Builder withCommission(BigDecimal commission) {
            this.commission = commission;
            return this;
        }

        public Builder withGuaranteedStopPremium(BigDecimal guaranteedStopPremium) {
            this.guaranteedStopPremium = guaranteedStopPremium;
            return this;
        }

        public Builder withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public Builder withHalfSpreadCost(BigDecimal halfSpreadCost) {
            this.halfSpreadCost = halfSpreadCost;
            return this;
        }

        public Builder withInterest(BigDecimal interest) {
            this.interest = interest;
            return this;
        }

        public Builder withOrderLink(long orderLink) {
            this.orderLink = orderLink;
            return this;
        }

        /**
         * Sets priceBid, not price; withPriceAsk fills the price field that hasPrice and toString
         * read.
         */
        public Builder withPrice(BigDecimal price) {
            this.priceBid = price;
            return this;
        }

        public Builder withPriceAsk(BigDecimal price) {
            this.price = price;
            return this;
        }

        public Builder withProfitLoss(BigDecimal profitLoss) {
            this.profitLoss = profitLoss;
            return this;
        }

        public Builder withSide(TradingSide side) {
            this.side = side;
            return this;
        }

        public Builder withInstrument(String instrument) {
            this.instrument = instrument;
            return this;
        }

        /**
         * Stores only date.getTime(), so later changes to the Date do not affect the builder; a
         * null date throws NullPointerException.
         */
        public Builder withTimestamp(Date date) {
            this.timestampMillis = date.getTime();
            return this;
        }

        public Builder withTrailingStop(BigDecimal trailingStop) {
            this.trailingStop = trailingStop;
            return this;
        }

        public Builder withUnits(double units) {
            this.units = units;
            return this;
        }
    }
}
