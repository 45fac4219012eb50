/*
 * Holds a snapshot of a trading account's identity and figures (balance, P/L, margin, counts,
 * properties) and passes it between Android components as a Parcelable. Instances come from the
 * two constructors, from the nested Builder, or from a Parcel via CREATOR. writeToParcel and the
 * Parcel constructor must visit the fields in the same order, with the version name appended last.
 * Several accessors split the account id on "-" to get the division, the tracking id, the trade
 * flag and the version fallback, so they need an id with enough segments. equals and hashCode
 * cover the same set of fields and leave out the version.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;

import unnamed.EqualityUtils;
import unnamed.ParcelUtils;

public final class FxAccount implements Parcelable
{

    /**
     * Android finds this static field by the name CREATOR when unparcelling. It forwards to the
     * Parcel constructor, and newArray returns an array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<FxAccount> CREATOR = new Parcelable.Creator<FxAccount>()
    {
        @Override
        public FxAccount createFromParcel (final Parcel source)
        {
            return new FxAccount(source);
        }

        @Override
        public FxAccount[] newArray (final int size)
        {
            return new FxAccount[size];
        }
    };
    
    /**
     * Dash-separated for v20 accounts, e.g. "101-004-1234567-001". divisionId, trackingId, isTrade
     * and getVersion all split it on "-".
     */
    private final String mAccountId;
    
    private final String mAccountName;
    
    private final BigDecimal mBalance;
    
    private final BigDecimal mUnrealizedPl;
    
    private final BigDecimal mNav;
    
    private final BigDecimal mRealizedPl;
    
    private final BigDecimal mMarginUsed;
    
    private final BigDecimal mMarginAvail;

    private final int mOpenTrades;

    private final int mOpenOrders;
    
    private final BigDecimal mMarginRate;

    private final String mAccountCurrency;

    /**
     * The public constructors replace null with an empty array, so on that path isReadOnly can
     * loop over it directly.
     */
    private final String[] mProperties;

    private final boolean mHedgingEnabled;

    private final BigDecimal mMarginCloseoutNav;

    private BigDecimal mMarginCloseoutPercent;

    private BigDecimal mPositionValue;

    /**
     * Null when the account has no guaranteed stop-loss settings; the short constructor always
     * passes null.
     */
    private final GuaranteedStopLossOrder mGuaranteedStopLossOrder;

    /** The API an account is served by: legacy accounts have numeric ids, v20 ids have "-" segments. */
    public enum Version {
        Legacy,
        V20
    }

    /**
     * Explicit version override; null means getVersion infers the version from the id. It is not
     * final because Builder.build sets it after construction, since no constructor takes it.
     */
    private Version mVersion;

    public Version getVersion() {
        if (mVersion != null) {
            return mVersion;
        }
        // Fallback: any "-" in the id means V20. So "101-004-1234567-001" gives V20, while
        // "1234567" or a null id gives Legacy.
        return mAccountId != null && mAccountId.contains("-") ? Version.V20 : Version.Legacy;
    }
    
    public FxAccount(final String accountId, final String accountName, final BigDecimal balance,
        final BigDecimal unrealizedPl, final BigDecimal nav, final BigDecimal realizedPl, final BigDecimal marginUsed,
        final BigDecimal marginAvail, final int openTrades, final int openOrders, final BigDecimal marginRate,
        final String accountCurrency, final String[] properties
    )
    {
        // Delegates with no stop-loss order, hedging off, and null closeout NAV, closeout percent
        // and position value.
        this(accountId, accountName, balance, unrealizedPl, nav, realizedPl, marginUsed, marginAvail, openTrades,
            openOrders, marginRate, accountCurrency, properties, null, false, null, null, null);
    }

    public FxAccount(final String accountId, final String accountName, final BigDecimal balance,
        final BigDecimal unrealizedPl, final BigDecimal nav, final BigDecimal realizedPl, final BigDecimal marginUsed,
        final BigDecimal marginAvail, final int openTrades, final int openOrders, final BigDecimal marginRate,
        final String accountCurrency, final String[] properties, final GuaranteedStopLossOrder guaranteedStopLossOrder,
        final boolean hedgingEnabled, final BigDecimal marginCloseoutNav, final BigDecimal marginCloseoutPercent,
        final BigDecimal positionValue
    )
    {
        mAccountId = accountId;
        mAccountName = accountName;
        mBalance = balance;
        mUnrealizedPl = unrealizedPl;
        mNav = nav;
        mRealizedPl = realizedPl;
        mMarginUsed = marginUsed;
        mMarginAvail = marginAvail;
        mOpenTrades = openTrades;
        mOpenOrders = openOrders;
        mMarginRate = marginRate;
        mAccountCurrency = accountCurrency;
        // Null becomes an empty array, so on this path isReadOnly never loops over null.
        mProperties = properties != null ? properties : new String[0];
        mHedgingEnabled = hedgingEnabled;
        mMarginCloseoutNav = marginCloseoutNav;
        mMarginCloseoutPercent = marginCloseoutPercent;
        mPositionValue = positionValue;
        mGuaranteedStopLossOrder = guaranteedStopLossOrder;
    }

    public FxAccount (final Parcel in)
    {
        // The read order must mirror writeToParcel exactly. Parcel data is positional, so adding
        // or moving a field in one method and not the other shifts every later read.
        mAccountId = in.readString();
        mAccountName = in.readString();
        mBalance = ParcelUtils.readBigDecimal(in);
        mUnrealizedPl = ParcelUtils.readBigDecimal(in);
        mNav = ParcelUtils.readBigDecimal(in);
        mRealizedPl = ParcelUtils.readBigDecimal(in);
        mMarginUsed = ParcelUtils.readBigDecimal(in);
        mMarginAvail = ParcelUtils.readBigDecimal(in);
        mOpenTrades = in.readInt();
        mOpenOrders = in.readInt();
        mMarginRate = ParcelUtils.readBigDecimal(in);
        mAccountCurrency = in.readString();
        mProperties = in.createStringArray();
        mHedgingEnabled = ParcelUtils.readBoolean(in);
        mMarginCloseoutNav = ParcelUtils.readBigDecimal(in);
        mMarginCloseoutPercent = ParcelUtils.readBigDecimal(in);
        mPositionValue = ParcelUtils.readBigDecimal(in);
        // Uses this class's loader so the nested Parcelable can be found. A null written by
        // writeToParcel comes back as null.
        mGuaranteedStopLossOrder = in.readParcelable(GuaranteedStopLossOrder.class.getClassLoader());
        final String version = in.readString();
        // A null name leaves the version unset, so getVersion falls back to the id. A name not in
        // the enum makes valueOf throw IllegalArgumentException.
        mVersion = version != null ? Version.valueOf(version) : null;
    }

    public String accountCurrency ()
    {
        return this.mAccountCurrency;
    }

    public String accountId ()
    {
        return this.mAccountId;
    }

    public String accountName ()
    {
        return this.mAccountName;
    }

    public BigDecimal balance ()
    {
        return this.mBalance;
    }

    public String divisionId ()
    {
        // Needs at least two segments: "101-004-1234567-001" yields "004". With an id that has no
        // "-", split returns one element and index 1 throws ArrayIndexOutOfBoundsException.
        final String[] split = this.mAccountId.split("-");
        return split[1];
    }

    public int divisionIdInt ()
    {
        try
        {
            // Integer.valueOf("004") gives 4. Text that is not a whole number is caught and mapped
            // to -1.
            return Integer.valueOf(this.divisionId());
        }
        catch (final NumberFormatException e)
        {
            return -1;
        }
    }

    @Override
    public boolean equals (final Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (other == this)
        {
            return true;
        }

        if (!(other instanceof FxAccount))
        {
            return false;
        }

        final FxAccount account = (FxAccount) other;
        // Compares every field except mVersion. The property arrays are compared element by
        // element, and the stop-loss order through its own equals, with two nulls counting as
        // equal.
        return EqualityUtils.objectsEqual(this.mAccountId, account.mAccountId) &&
               EqualityUtils.objectsEqual(this.mAccountName, account.mAccountName) &&
               EqualityUtils.objectsEqual(this.mBalance, account.mBalance) &&
               EqualityUtils.objectsEqual(this.mUnrealizedPl, account.mUnrealizedPl) &&
               EqualityUtils.objectsEqual(this.mNav, account.mNav) &&
               EqualityUtils.objectsEqual(this.mRealizedPl, account.mRealizedPl) &&
               EqualityUtils.objectsEqual(this.mMarginUsed, account.mMarginUsed) &&
               EqualityUtils.intsEqual(this.mOpenTrades, account.mOpenTrades) &&
               EqualityUtils.intsEqual(this.mOpenOrders, account.mOpenOrders) &&
               EqualityUtils.booleansEqual(this.mHedgingEnabled, account.mHedgingEnabled) &&
               EqualityUtils.objectsEqual(this.mMarginAvail, account.mMarginAvail) &&
               EqualityUtils.objectsEqual(this.mMarginRate, account.mMarginRate) &&
               EqualityUtils.objectsEqual(this.mAccountCurrency, account.mAccountCurrency) &&
               EqualityUtils.objectsEqual(this.mMarginCloseoutNav, account.mMarginCloseoutNav) &&
               EqualityUtils.objectsEqual(this.mMarginCloseoutPercent, account.mMarginCloseoutPercent) &&
               EqualityUtils.objectsEqual(this.mPositionValue, account.mPositionValue) &&
               Arrays.equals(this.mProperties, account.mProperties) &&
               (this.mGuaranteedStopLossOrder != null ? this.mGuaranteedStopLossOrder.equals(account.mGuaranteedStopLossOrder) : account.mGuaranteedStopLossOrder == null);
    }

    public Division getDivision ()
    {
        // Parses the division segment first, so a non-numeric segment reaches Division.fromId as
        // -1.
        return Division.fromId(this.divisionIdInt());
    }

    public boolean getLive() {
        // getLive, isLive and isTrade all come down to the same id prefix test.
        return isTrade();
    }

    /** Total net asset value, zero if unknown. */
    public BigDecimal getNav ()
    {
        return this.mNav == null ? BigDecimal.ZERO : this.mNav;
    }

    public GuaranteedStopLossOrder guaranteedStopLossOrder ()
    {
        return this.mGuaranteedStopLossOrder;
    }

    /** Indicates whether detailed balance information is present. */
    public boolean hasDetails() {
        // Only the balance is checked, so other figures may still be null when this returns true.
        return mBalance != null;
    }

    @Override
    public int hashCode ()
    {
        // Folds the same fields as equals with the multiply-by-31 scheme, with nulls counting 0
        // and the hedging flag counting 1 or 0. BigDecimal.hashCode depends on scale, so 1.0 and
        // 1.00 hash differently.
        int result = (this.mAccountId != null ? this.mAccountId.hashCode() : 0);
        result = 31 * result + (this.mAccountName != null ? this.mAccountName.hashCode() : 0);
        result = 31 * result + (this.mBalance != null ? this.mBalance.hashCode() : 0);
        result = 31 * result + (this.mUnrealizedPl != null ? this.mUnrealizedPl.hashCode() : 0);
        result = 31 * result + (this.mNav != null ? this.mNav.hashCode() : 0);
        result = 31 * result + (this.mRealizedPl != null ? this.mRealizedPl.hashCode() : 0);
        result = 31 * result + (this.mMarginUsed != null ? this.mMarginUsed.hashCode() : 0);
        result = 31 * result + (this.mMarginAvail != null ? this.mMarginAvail.hashCode() : 0);
        result = 31 * result + this.mOpenTrades;
        result = 31 * result + this.mOpenOrders;
        result = 31 * result + (this.mMarginRate != null ? this.mMarginRate.hashCode() : 0);
        result = 31 * result + (this.mAccountCurrency != null ? this.mAccountCurrency.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(this.mProperties);
        result = 31 * result + (this.mHedgingEnabled ? 1 : 0);
        result = 31 * result + (this.mMarginCloseoutNav != null ? this.mMarginCloseoutNav.hashCode() : 0);
        result = 31 * result + (this.mMarginCloseoutPercent != null ? this.mMarginCloseoutPercent.hashCode() : 0);
        result = 31 * result + (this.mPositionValue != null ? this.mPositionValue.hashCode() : 0);
        result = 31 * result + (this.mGuaranteedStopLossOrder != null ? this.mGuaranteedStopLossOrder.hashCode() : 0);
        return result;
    }

    public boolean isHedgingEnabled ()
    {
        return this.mHedgingEnabled;
    }

    /** Indicates whether this account uses a guaranteed stop-loss strategy. */
    public boolean isLimitedRiskAccount()
    {
        // False whenever no stop-loss order is attached; otherwise the answer comes from the
        // order's isRequired.
        return mGuaranteedStopLossOrder != null && mGuaranteedStopLossOrder.isRequired();
    }

    public boolean isLive() {
        return getLive();
    }

    public boolean isReadOnly() {
        // Returns true at the first property equal to either of the two listed strings. An empty
        // array gives false.
        for(final String property : mProperties) {
            if (property.equals("CURRENSEE") || property.equals("MT4_HEDGING")) {
                return true;
            }
        }

        return false;
    }

    public boolean isTrade() {
        // Compares the text before the first "-" to "001". For an id with no "-", the whole id is
        // compared. So "001-004-1234567-001" gives true and "101-004-1234567-001" gives false.
        return mAccountId.split("-")[0].equals("001");
    }

    public BigDecimal marginAvailable ()
    {
        return this.mMarginAvail;
    }
    
    public BigDecimal marginCloseoutNav ()
    {
        return this.mMarginCloseoutNav;
    }

    public BigDecimal marginCloseoutPercent ()
    {
        return this.mMarginCloseoutPercent;
    }

    public BigDecimal marginRate ()
    {
        return this.mMarginRate;
    }

    public BigDecimal marginUsed ()
    {
        return this.mMarginUsed;
    }

    public int openOrders ()
    {
        return this.mOpenOrders;
    }

    public int openTrades ()
    {
        return this.mOpenTrades;
    }

    public BigDecimal positionValue ()
    {
        return this.mPositionValue;
    }

    public BigDecimal realizedPl ()
    {
        return this.mRealizedPl;
    }

    @Override
    public String toString ()
    {
        // Produces e.g. "Primary (USD : 101-004-1234567-001)". Null parts print as "null".
        return this.mAccountName + " (" + this.mAccountCurrency + " : " + this.mAccountId + ")";
    }
    public String trackingId() {
        // Keeps the first and third segments, so "101-004-1234567-001" becomes "101-1234567".
        // Needs at least three segments, or split[2] throws.
        final String[] split = this.mAccountId.split("-");
        return String.format(Locale.ROOT, "%s-%s", split[0], split[2]);
    }

    public BigDecimal unrealizedPl ()
    {
        return this.mUnrealizedPl;
    }

    @Override
    public int describeContents ()
    {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel (final Parcel dest, final int flags)
    {
        dest.writeString(this.mAccountId);
        dest.writeString(this.mAccountName);
        ParcelUtils.writeBigDecimal(dest, this.mBalance);
        ParcelUtils.writeBigDecimal(dest, this.mUnrealizedPl);
        ParcelUtils.writeBigDecimal(dest, this.mNav);
        ParcelUtils.writeBigDecimal(dest, this.mRealizedPl);
        ParcelUtils.writeBigDecimal(dest, this.mMarginUsed);
        ParcelUtils.writeBigDecimal(dest, this.mMarginAvail);
        dest.writeInt(this.mOpenTrades);
        dest.writeInt(this.mOpenOrders);
        ParcelUtils.writeBigDecimal(dest, this.mMarginRate);
        dest.writeString(this.mAccountCurrency);
        dest.writeStringArray(this.mProperties);
        ParcelUtils.writeBoolean(dest, mHedgingEnabled);
        ParcelUtils.writeBigDecimal(dest, this.mMarginCloseoutNav);
        ParcelUtils.writeBigDecimal(dest, this.mMarginCloseoutPercent);
        ParcelUtils.writeBigDecimal(dest, this.mPositionValue);
        // Written as a nested Parcelable with the same flags; the Parcel constructor reads it back
        // with readParcelable.
        dest.writeParcelable(this.mGuaranteedStopLossOrder, flags);
        // Written last as the enum name or null, matching the final read in the Parcel
        // constructor. An unset version therefore stays unset after a round trip.
        dest.writeString(this.mVersion != null ? this.mVersion.name() : null);
    }
    
    /**
     * Mutable collector for the full constructor's arguments. Unset fields stay null, false or 0,
     * except margin available. Each build call creates a new account from the current values.
     */
    public static class Builder {
        private String mId;
        private String mName;
        private BigDecimal mBalance;
        private BigDecimal mUnrealizedPl;
        private BigDecimal mNav;
        private BigDecimal mRealizedPl;
        private BigDecimal mMarginUsed;
        /**
         * Starts at BigDecimal.ZERO rather than null, so a built account reports zero margin
         * available unless it is set.
         */
        private BigDecimal mMarginAvail = BigDecimal.ZERO;
        private int mOpenTrades;
        private int mOpenOrders;
        private BigDecimal mMarginRate;
        private String mAccountCurrency;
        private String[] mProperties;
        private boolean mHedgingEnabled;
        private BigDecimal mMarginCloseoutNav;
        private BigDecimal mMarginCloseoutPercent;
        private BigDecimal mPositionValue;
        private GuaranteedStopLossOrder mGuaranteedStopLossOrder;

        public Builder() {
        }

        public Builder(final long id, final String name) {
            // The numeric id becomes its decimal text, e.g. 1234567 becomes "1234567", which
            // getVersion then treats as Legacy.
            this(String.valueOf(id), name);
        }

        public Builder(final String id, final String name) {
            mId = id;
            mName = name;
        }

        /**
         * Copies every field, version included, so calling build with no further changes gives an
         * account equal to the source. The properties array is shared by reference, not copied.
         */
        public Builder(final FxAccount account) {
            mId = account.mAccountId;
            mName = account.mAccountName;
            mBalance = account.mBalance;
            mUnrealizedPl = account.mUnrealizedPl;
            mNav = account.mNav;
            mRealizedPl = account.mRealizedPl;
            mMarginUsed = account.mMarginUsed;
            mMarginAvail = account.mMarginAvail;
            mOpenTrades = account.mOpenTrades;
            mOpenOrders = account.mOpenOrders;
            mMarginRate = account.mMarginRate;
            mAccountCurrency = account.mAccountCurrency;
            mProperties = account.mProperties;
            mHedgingEnabled = account.mHedgingEnabled;
            mMarginCloseoutNav = account.mMarginCloseoutNav;
            mMarginCloseoutPercent = account.mMarginCloseoutPercent;
            mPositionValue = account.mPositionValue;
            mGuaranteedStopLossOrder = account.mGuaranteedStopLossOrder;
            mVersion = account.mVersion;
        }

        public Builder accountCurrency(final String currency) {
            mAccountCurrency = currency;
            return this;
        }

        public Builder balance(final BigDecimal balance) {
            mBalance = balance;
            return this;
        }

        public FxAccount build() {
            // No constructor takes the version, so it is assigned to the new instance afterwards.
            // The constructor turns null properties into an empty array.
            FxAccount account = new FxAccount(mId, mName, mBalance, mUnrealizedPl, mNav, mRealizedPl, mMarginUsed, mMarginAvail, mOpenTrades, mOpenOrders, mMarginRate, mAccountCurrency, mProperties, mGuaranteedStopLossOrder, mHedgingEnabled, mMarginCloseoutNav, mMarginCloseoutPercent, mPositionValue);
            account.mVersion = mVersion;
            return account;
        }

        private Version mVersion;

        public Builder version(final Version version) {
            this.mVersion = version;
            return this;
        }

        public Builder guaranteedStopLossOrder(final GuaranteedStopLossOrder guaranteedStopLossOrder) {
            this.mGuaranteedStopLossOrder = guaranteedStopLossOrder;
            return this;
        }

        public Builder hedgingEnabled(final boolean enabled) {
            mHedgingEnabled = enabled;
            return this;
        }

        public Builder id(final String id) {
            mId = id;
            return this;
        }

        public Builder marginAvailable(final BigDecimal amount) {
            mMarginAvail = amount;
            return this;
        }

        public Builder marginCloseoutNav(final BigDecimal nav) {
            mMarginCloseoutNav = nav;
            return this;
        }

        public Builder marginCloseoutPercent(final BigDecimal percent) {
            mMarginCloseoutPercent = percent;
            return this;
        }

        public Builder marginRate(final BigDecimal rate) {
            mMarginRate = rate;
            return this;
        }

        public Builder marginUsed(final BigDecimal amount) {
            mMarginUsed = amount;
            return this;
        }

        public Builder name(final String name) {
            mName = name;
            return this;
        }

        public Builder nav(final BigDecimal nav) {
            this.mNav = nav;
            return this;
        }

        public Builder openOrders(final int orders) {
            mOpenOrders = orders;
            return this;
        }

        public Builder openTrades(final int trades) {
            mOpenTrades = trades;
            return this;
        }

        public Builder positionValue(final BigDecimal value) {
            mPositionValue = value;
            return this;
        }

        public Builder properties(final String[] properties) {
            mProperties = properties;
            return this;
        }

        public Builder realizedPl(final BigDecimal pl) {
            mRealizedPl = pl;
            return this;
        }

        public Builder unrealizedPl(final BigDecimal pl) {
            mUnrealizedPl = pl;
            return this;
        }

        /**
         * BigDecimal.valueOf(double) goes through Double.toString, so 0.1 stays 0.1 rather than
         * the long binary expansion that new BigDecimal(0.1) gives. The other double overloads
         * below behave the same way.
         */
        public Builder balance(final double balance) {
            return balance(BigDecimal.valueOf(balance));
        }

        public Builder marginAvailable(final double amount) {
            return marginAvailable(BigDecimal.valueOf(amount));
        }

        public Builder marginRate(final double rate) {
            return marginRate(BigDecimal.valueOf(rate));
        }

        public Builder marginUsed(final double amount) {
            return marginUsed(BigDecimal.valueOf(amount));
        }

        public Builder realizedPl(final double pl) {
            return realizedPl(BigDecimal.valueOf(pl));
        }

        public Builder unrealizedPl(final double pl) {
            return unrealizedPl(BigDecimal.valueOf(pl));
        }
    }

    /** The same account in the same currency: only its figures (balance, P/L, margin) may differ. */
    public boolean isEquivalent(final FxAccount other) {
        // Ignores name, figures, properties and version. A null other gives false, and currencies
        // are compared null-safely through Objects.equals.
        return other != null && mAccountId.equals(other.mAccountId) && java.util.Objects.equals(mAccountCurrency, other.mAccountCurrency);
    }
}
