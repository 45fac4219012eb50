/*
 * Builds and sends a feedback email with a gzip-compressed copy of the app log, and holds small
 * helpers for price direction, view parents, bold-underlined text and the account versions in use.
 * The feedback path runs requestFeedback → requestDivision (asynchronous fetch) → sendFeedback,
 * which calls buildFeedbackEmail, then attachLogFile (which uses compressFile and FileProvider),
 * then getDefaultEmailPackage before starting the activity. attachLogFile must run after the
 * intent is fully built, because it queries which activities match that intent in order to grant
 * them read access to the attachment. All members are static and keep no state between calls.
 */
package com.solnofen.fxtrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.Division;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.SynchronousCompletionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import unnamed.LogFileProvider;
import unnamed.Logger;
import unnamed.TradeFacade;
import unnamed.TradingConfig;
import unnamed.TradingConfigProvider;

public class Util {

    /**
     * Result of getPriceChangeType; NONE covers both equal prices and a missing price.
     */
    public enum PriceChangeType {UP, DOWN, NONE};

    /**
     * Attach the log file to the intent.
     * @param context MainActivity
     * @param intent Input/Output intent
     * @param name Name of the new log file
     * @return True, if log file was attached, false otherwise
     */
    public static boolean attachLogFile(Context context, Intent intent, String name) {
        try
        {
            File attachment = null;

            // Copies go in a "log" folder under the app cache directory; the FileProvider
            // authority used below must expose this folder, or getUriForFile throws the
            // IllegalArgumentException caught at the end.
            File attachmentsDir = new File(context.getCacheDir(), "log");
            if(!attachmentsDir.exists())
            {
                attachmentsDir.mkdirs();
            }

            attachment = new File(attachmentsDir, name);

            File logFile = LogFileProvider.getLogFile();

            // A missing or zero-length log returns false before anything is written, so the intent
            // gets no attachment.
            if ((logFile == null) || (!logFile.exists()) || (logFile.length() == 0))
            {
                Logger.warn("Cannot attach the log file. File doesn't exists or it's empty.");
                return false;
            }

            // compressFile overwrites any earlier attachment with the same name; the output must
            // also exist and be non-empty before it is shared.
            if (compressFile(logFile, attachment.getAbsolutePath())
                    && attachment.exists() && attachment.length() > 0)
            {
                Uri contentUri = FileProvider.getUriForFile(context, "com.solnofen.fxtrade.downloads", attachment);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PackageManager pm = context.getPackageManager();
                // Besides the flag on the intent, read access is granted to every activity that
                // matches this intent, so whichever app ends up handling it can open the URI.
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                String packageName;
                for (ResolveInfo activity : activities)
                {
                    packageName = activity.activityInfo.packageName;
                    context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Logger.debug("Grant permission for %s", packageName);
                }
                Logger.debug("Attachment added: %s", contentUri);
                return true;
            }
            else
            {
                Logger.error("Unable to compress log file");
                // Removes partial output so a broken archive is not left in the cache.
                if (attachment != null && attachment.exists())
                {
                    attachment.delete();
                }
                return false;
            }

        }
        catch (IllegalArgumentException ex)
        {
            // FileProvider throws this when the file lies outside the paths configured for the
            // authority.
            Logger.exception(ex, "FileProvider error");
        }
        catch (Exception ex)
        {
            Logger.exception(ex, "Unexpected exception");
        }
        return false;
    }

    /**
     * Gzips the file in into outFile, creating missing parent folders, and returns true only once
     * the gzip trailer has been written; on any error the partial target is deleted and false is
     * returned.
     */
    public static boolean compressFile(File in, String outFile) {
        BufferedInputStream srcStream = null;
        GZIPOutputStream targetStream = null;

        File target = new File(outFile);

        try {

            File parentDir = target.getParentFile();

            //Create parent directory if it does not exist

            if (parentDir != null && (!parentDir.exists())) {

                // A failed mkdirs returns before any stream is opened, so finally has nothing to
                // close.
                if (!parentDir.mkdirs()) {

                    Logger.error("Cannot create a directory: %s", parentDir.getAbsolutePath());

                    return false;

                }

            }

            srcStream = new BufferedInputStream(new FileInputStream(in));

            targetStream = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(target)));

            // Copies in 8192-byte chunks: a 20,000-byte log is read as 8192, 8192 and 3616 bytes,
            // and each write uses only read bytes, so the short last chunk adds no padding.
            int sz = 8192;

            byte[] buffer = new byte[sz];

            int read;

            while ((read = srcStream.read(buffer)) != -1) {
                targetStream.write(buffer, 0, read);
            }

            // finish() writes the gzip trailer; true is returned before finally closes the
            // streams, and errors from close are swallowed there.
            targetStream.finish();

            return true;


        } catch (Exception e) {


            Logger.exception(e, "Error zipping file '%s' to '%s'", in.getPath(), outFile);

            if (target.exists()) {
                target.delete();
            }

            return false;

        } finally {


            if (srcStream != null) {
                try {
                    srcStream.close();
                } catch (Exception e) {


                }

            }
            // Closing the gzip stream also closes the buffered and file streams beneath it.
            if (targetStream != null) {
                try {
                    targetStream.close();
                } catch (Exception e) {


                }

            }
        }
    }

    /**
     * Returns the package of the app that resolves a plain mailto: send by default, or null when
     * none resolves.
     */
    public static String getDefaultEmailPackage(Context context)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        PackageManager pm = context.getPackageManager();
        ResolveInfo emailRI = pm.resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (emailRI != null && emailRI.activityInfo != null)
        {
            Logger.debug("Default email package found: %s", emailRI.activityInfo.packageName);
            return emailRI.activityInfo.packageName;
        }

        Logger.warn("Default email package not found.");
        return null;
    }

    /**
     * Prefixes message with a header of user, fixed app version, device model, Android release and
     * account key, then a blank line; the first array becomes the To list and the second the
     * blind-copy list.
     */
    public static Intent buildFeedbackEmail(String[] userEmailAddresses, String[] ccRecipients, boolean compress, String title, String message)
    {
        String user = MainApplication.instance.userViewModel.getUser().getName();
        String account = MainApplication.instance.getAccountKey();
        // Both null and an empty key print as "<unknown>".
        if (account == null || "".equals(account))
        {
            account = "<unknown>";
        }

        final String MODEL = Build.MODEL;
        final String SDK = Build.VERSION.RELEASE;
        final String VER = "5.6.23208";
        final String VERCODE = "64123208";

        message = "User: " + user + "\n" +
                "App version: " + VER + ", " + VERCODE + "\n" +
                "Model: " + MODEL + "\n" +
                "Android Version: " + SDK + "\n" +
                "Install source: " + account + "\n" +
                "\n" +
                message +
                "\n\n";

        String recipients[] = userEmailAddresses;

        Intent intent;

        // The flag only decides whether a text/plain MIME type is set alongside the mailto: data;
        // no compression happens in this method.
        if (compress)
        {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        }
        else
        {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setDataAndType(Uri.parse("mailto:"), "text/plain");
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_BCC, ccRecipients);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    /**
     * Returns the id of the view's parent.
     *
     * @return the id of the parent ViewGroup, or -1 if the view is null or its parent is not a ViewGroup
     */
    public static int getParentId(View child)
    {
        if(child == null) return -1;

        ViewParent parent = child.getParent();

        if( !(parent instanceof ViewGroup))
            return -1;

        return ((ViewGroup)parent).getId();
    }

    /**
     * Compares current against other: a current that compares greater gives UP, a smaller one
     * DOWN, equal gives NONE; a null for either price also gives NONE.
     */
    public static PriceChangeType getPriceChangeType(Price currentPrice, Price otherPrice)
    {
        PriceChangeType priceChangeType = PriceChangeType.NONE;
        int compareResult = 0;

        if(currentPrice == null){
            return PriceChangeType.NONE;
        }

        if(otherPrice != null){
            compareResult = currentPrice.compareTo(otherPrice);

            if (compareResult < 0){
                priceChangeType = PriceChangeType.DOWN;
            }
            else if(compareResult > 0){
                priceChangeType = PriceChangeType.UP;
            }
            else{
                priceChangeType = PriceChangeType.NONE;
            }
        }

        return priceChangeType;
    }

    /**
     * Builds the email, attaches the log, pins the default mail app when one is known, then starts
     * it; returns null to fit the Function1<Division, Void> callback of requestDivision.
     */
    public static Void sendFeedback(Context context, Division division) {

        Resources pRes = context.getResources();

        TradingConfig pTradingConfig = TradingConfigProvider.get();

        Intent intent = buildFeedbackEmail(pTradingConfig.getInstruments(division), pTradingConfig.getTimeFrames(division),
                true, pRes.getString(R.string.email_subject), pRes.getString(R.string.email_feedback_body));

        // The result is ignored, so the email still opens when the log can't be attached.
        attachLogFile(context, intent, pTradingConfig.getBaseUrl());

        String defaultEmailPackage = getDefaultEmailPackage(context);
        if (defaultEmailPackage != null)
        {
            // Without a default package the system chooses among all matching apps.
            intent.setPackage(defaultEmailPackage);
        }

        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            // With no app to handle the intent, the failure is only logged.
            Logger.exception(ex, "Cannot find activity for sending attachment.");
        }
        return null;
    }

    public static void requestFeedback(Context context) {
        // Asynchronous: nothing is sent if the division fetch fails.
        requestDivision(division -> sendFeedback(context, division));
    }

    public static void setBoldUnderlineText(TextView text, String value){
        if(value != null && text != null){
            SpannableString content = new SpannableString(value);
            // Both spans cover the whole string, from 0 to its length; a null view or value leaves
            // the view unchanged.
            content.setSpan(new StyleSpan(Typeface.BOLD) , 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan() , 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(content);
        }
    }

    public static void requestDivision(kotlin.jvm.functions.Function1<Division, Void> callback) {
        // Uses the primary client; on error the exception is reported and the callback is never
        // invoked.
        MainApplication.instance.getPrimaryClient().fetchDivision(new TradeFacade.Callback<Division>() {
            @Override
            public void onSuccess(Division division) {
                callback.invoke(division);
            }

            @Override
            public void onError(Exception ex) {
                Logger.report(ex);
            }
        });
    }

    /**
     * The versions (v20, legacy) of the client's accounts, for the push registration of each
     * (gcm.PushNotifications, on a background thread); null when the account list can't be had.
     */
    public static Set<FxAccount.Version> getAccountVersionsInUse(FxClient client) {
        SynchronousCompletionHandler<List<FxAccount>> accounts = new SynchronousCompletionHandler<>();
        // awaitResponse below blocks until getAccountList completes or fails.
        client.getAccountList(accounts);
        try {
            // EnumSet drops duplicates, so three accounts where two share a version give a
            // two-element set; no accounts give an empty set.
            Set<FxAccount.Version> versions = EnumSet.noneOf(FxAccount.Version.class);
            for (FxAccount account : accounts.awaitResponse()) {
                versions.add(account.getVersion());
            }
            return versions;
        } catch (Exception e) {
            // Any failure, including a failed account fetch, yields null rather than an empty set.
            return null;
        }
    }
}
