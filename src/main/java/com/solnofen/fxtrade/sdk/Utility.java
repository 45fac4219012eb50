package com.solnofen.fxtrade.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Utility
{
    private Utility()
    {
        throw new AssertionError();
    }

    public static byte[] encodeParametersToBytes(final Map<String, Object> params)
    {
        byte[] lineEnd = null;
        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. If it did, null would be returned.
            lineEnd = encodeParameters(params).getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        return lineEnd;
    }

    public static String encodeParameters(Map<String, Object> params)
    {
        final StringBuilder encodedParams = new StringBuilder();
        try
        {
            boolean first = true;
            // Pairs come out in the map's iteration order.
            for (final Map.Entry<String, Object> entry : params.entrySet())
            {
                // Null values are dropped with a log line instead of being sent as the text
                // "null". Because of the first flag, a skipped entry never leaves a stray '&'. For
                // example, {a:"x y", b:null} encodes as "a=x+y".
                if (entry.getValue() == null)
                {
                    Log.e("encodeParameters", "value for " + entry.getKey() + " is null");
                    continue;
                }
                if (!first)
                {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                first = false;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encodedParams.toString();
    }

    public static String encode(String stringToEncode) throws UnsupportedEncodingException
    {
        try
        {
            return URLEncoder.encode(stringToEncode, "UTF-8");
        }
        catch (final UnsupportedEncodingException e)
        {
            throw e;
        }
    }

    public static String appendList(final List<String> stringList)
    {
        String encodedString = null;
        // An empty list returns null, not an empty string.
        if (!stringList.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            for (String id : stringList)
            {
                // encoded comma separator: %2C
                sb.append(id).append("%2C");
            }
            // Removes the three characters of the trailing "%2C".
            sb.delete(sb.length() - 3, sb.length());
            encodedString = sb.toString();
        }
        return encodedString;
    }
    
    /**
     * Calculate the maximum units given the available margin, the account margin rate,
     * the instrument margin rate and the base currency price in the home currency.
     *   
     * @param accountMarginAvailable the margin available of account
     * @param accountMarginRate the margin rate of the account
     * @param baseQuoteMarginRate the margin rate of the instrument
     * @param baseHomePrice the price of the instrument's base currency in the account home currency
     * @return the maximum units available to trade the instrument
     */
    public static int unitsAvailable(BigDecimal accountMarginAvailable, BigDecimal accountMarginRate, BigDecimal baseQuoteMarginRate, BigDecimal baseHomePrice)
    {
        // The stricter, larger of the two margin rates applies. For example, 1000 available at
        // rates 0.02 and 0.05 with price 1.25 gives a divisor of 0.0625 and 16000 units. A zero
        // divisor throws ArithmeticException.
        BigDecimal divisor = accountMarginRate.max(baseQuoteMarginRate);
        divisor = divisor.multiply(baseHomePrice);
        // The result is floored at two decimal places and then truncated to an int.
        return accountMarginAvailable.divide(divisor, 2, BigDecimal.ROUND_FLOOR).intValue();
    }

    /**
     * The string has the form yyyy-MM-ddTHH:mm:ss.fffffffffZ with the
     * fractional seconds in nanoseconds; they are cut to milliseconds here.
     */
    public static Date stringToParsedDate(String dateString)
    {
        Date parsedDate = null;
        if (dateString != null)
        {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
            	final String[] tokens = dateString.split("\\.");
            	// Assumes exactly nine fraction digits. For example, "05.123456789Z" becomes
            	// "05.123Z". A missing '.' or a non-numeric fraction throws an unchecked exception
            	// that the ParseException catch does not handle.
            	final int fractionalSecs = Integer.parseInt(tokens[1].replace("Z","")) / 1000000;
                parsedDate = formatter.parse(String.format("%s.%03dZ", tokens[0], fractionalSecs));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }            
        }
    	return parsedDate;
    }

    public static String dateToRFCString(Date date)
    {
        String RFCString = null;
        if (date == null)
        {
            RFCString = null;
        }
        else
        {
            // Output is always UTC with millisecond precision and a literal 'Z'.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            RFCString = formatter.format(date);
        }
        return RFCString;
    }
    
    /**
     * Convert from slash to underscore
     * 
     * @param instrument a trade instrument
     * @return the instrument with slashes replaced by underscores, or null if instrument is null
     */
    public static String convertInstrumentStringLegacyToV20(final String instrument)
    {
        return (instrument == null ? null : instrument.replace("/", "_"));
    }
    
    /**
     * Convert from underscore to slash
     * 
     * @param instrument a trade instrument
     * @return the instrument with underscores replaced by slashes, or null if instrument is null
     */
    public static String convertInstrumentStringV20ToLegacy(final String instrument)
    {
        return (instrument == null ? null : instrument.replace("_", "/"));
    }

    /**
     * Create a pretty comma-separated representation of a Collection
     * 
     * @param collection to print
     * @return a comma-separated string
     */
    public static String collectionToString(final Collection collection)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        boolean needComma = false;
        for (Object object : collection)
        {
            if (needComma) stringBuilder.append(',');
            // Null elements print as "null". Elements are joined with no spaces, and an empty
            // collection gives "".
            stringBuilder.append(object);
            needComma = true;
        }
        return stringBuilder.toString();
    }
}
