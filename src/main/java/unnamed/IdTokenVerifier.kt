/*
 * Checks a decoded ID token against expected values and throws a specific exception at the first
 * claim that is missing or does not match, returning normally only when every check passes. Checks
 * run in a fixed order: optional signature, issuer, subject, audience, expiry and issued-at, then
 * nonce, organization, authorized party and auth time when they apply. One Calendar instance is
 * reused as scratch for both time limits, and both limits add the same leeway.
 */
package unnamed

import android.text.TextUtils
import com.auth0.android.provider.AudClaimMismatchException
import com.auth0.android.provider.AudClaimMissingException
import com.auth0.android.provider.AuthTimeClaimMismatchException
import com.auth0.android.provider.AuthTimeClaimMissingException
import com.auth0.android.provider.AzpClaimMismatchException
import com.auth0.android.provider.AzpClaimMissingException
import com.auth0.android.provider.ExpClaimMissingException
import com.auth0.android.provider.IatClaimMissingException
import com.auth0.android.provider.IdTokenExpiredException
import com.auth0.android.provider.IssClaimMismatchException
import com.auth0.android.provider.IssClaimMissingException
import com.auth0.android.provider.NonceClaimMismatchException
import com.auth0.android.provider.NonceClaimMissingException
import com.auth0.android.provider.OrgClaimMismatchException
import com.auth0.android.provider.OrgClaimMissingException
import com.auth0.android.provider.OrgNameClaimMismatchException
import com.auth0.android.provider.OrgNameClaimMissingException
import com.auth0.android.provider.SignatureVerifierMissingException
import com.auth0.android.provider.SubClaimMissingException
import com.auth0.android.request.internal.Jwt
import java.util.Calendar
import java.util.Locale

internal class IdTokenVerifier {

    fun verify(token: Jwt, verifyOptions: TokenVerifyOptions, verifySignature: Boolean) {
        // The signature goes first, so a badly signed token fails before any claim is read; a
        // missing verifier only fails when verification is requested, and whatever verifier.verify
        // throws propagates.
        if (verifySignature) {
            val verifier = verifyOptions.signatureVerifier() ?: throw SignatureVerifierMissingException()
            verifier.verify(token)
        }

        if (TextUtils.isEmpty(token.issuer)) {
            throw IssClaimMissingException()
        }

        // The issuer must match exactly, with no case folding.
        if (token.issuer != verifyOptions.issuer()) {
            throw IssClaimMismatchException(verifyOptions.issuer(), token.issuer)
        }

        if (TextUtils.isEmpty(token.subject)) {
            throw SubClaimMissingException()
        }

        val audience = token.audience
        if (audience.isEmpty()) {
            throw AudClaimMissingException()
        }

        // The expected audience need only be one entry of the token's audience list; with several
        // entries the azp check further down also applies.
        if (!audience.contains(verifyOptions.audience())) {
            throw AudClaimMismatchException(verifyOptions.audience(), token.audience)
        }

        val currentDate = Calendar.getInstance()
        // clock() lets the caller fix the current time; without it the moment this method started
        // is used, and leeway defaults to 60 seconds.
        val now = verifyOptions.clock() ?: currentDate.time
        val leeway = (verifyOptions.clockSkew() ?: 60)
        val expClaim = token.expiresAt
        if (expClaim == null) {
            throw ExpClaimMissingException()
        }
        // Expiry plus leeway is the last accepted moment: with exp at t and leeway 60, a now of
        // t+60s passes and t+61s throws, reporting both times in epoch seconds.
        currentDate.time = expClaim
        currentDate.add(Calendar.SECOND, leeway)
        if (now.after(currentDate.time)) {
            throw IdTokenExpiredException(now.time / 1000, currentDate.time.time / 1000)
        }

        // Only the presence of iat is required; its value is not compared with now.
        if (token.issuedAt == null) {
            throw IatClaimMissingException()
        }

        // The nonce is checked only when one was expected, and an empty claim counts as missing.
        if (verifyOptions.nonce() != null) {
            val nonce = token.nonce
            if (TextUtils.isEmpty(nonce)) {
                throw NonceClaimMissingException()
            }
            if (verifyOptions.nonce() != nonce) {
                throw NonceClaimMismatchException(verifyOptions.nonce()!!, nonce!!)
            }
        }

        val organization = verifyOptions.organization()
        if (organization != null) {
            // An expected value starting with org_ is compared to the id claim exactly; any other
            // value is treated as a name.
            if (organization.startsWith("org_")) {
                val organizationIdClaim = token.organizationId
                if (TextUtils.isEmpty(organizationIdClaim)) {
                    throw OrgClaimMissingException()
                }
                if (organization != organizationIdClaim) {
                    throw OrgClaimMismatchException(organization, organizationIdClaim!!)
                }
            } else {
                val organizationNameClaim = token.organizationName
                if (TextUtils.isEmpty(organizationNameClaim)) {
                    throw OrgNameClaimMissingException()
                }
                // Only the expected name is lowercased, so an expected Sales matches a claim of
                // sales but not a claim of Sales.
                val normalizedOrg = organization.lowercase(Locale.ROOT)
                if (normalizedOrg != organizationNameClaim) {
                    throw OrgNameClaimMismatchException(organization, organizationNameClaim!!)
                }
            }
        }

        // With more than one audience, azp must be present and equal to the expected audience; a
        // single-entry audience skips this check.
        if (audience.size > 1) {
            val authorizedParty = token.authorizedParty
            if (TextUtils.isEmpty(authorizedParty)) {
                throw AzpClaimMissingException()
            }
            if (verifyOptions.audience() != authorizedParty) {
                throw AzpClaimMismatchException(verifyOptions.audience(), authorizedParty!!)
            }
        }

        if (verifyOptions.maxAge() != null) {
            val authTime = token.authenticationTime
            if (authTime == null) {
                throw AuthTimeClaimMissingException()
            }
            // currentDate is reset from auth_time here, so the expiry value set above does not
            // carry over; maxAge 3600 with leeway 60 rejects a login older than 3660 seconds.
            currentDate.time = authTime
            currentDate.add(Calendar.SECOND, verifyOptions.maxAge()!!)
            currentDate.add(Calendar.SECOND, leeway)
            if (now.after(currentDate.time)) {
                throw AuthTimeClaimMismatchException(now.time / 1000, currentDate.time.time / 1000)
            }
        }
    }

    companion object
}
