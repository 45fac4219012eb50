/*
 * A request key that matches any URI whose string starts with the stored url. Equality and hashing
 * use only url, so keys that differ only in skipCache are equal and collide in maps and sets.
 * toString and getUrl both return the url unchanged.
 */
package unnamed;

import android.net.Uri;

import javax.annotation.Nullable;

/**
 * A {@link RequestKey} backed by a single string.
 */
public class UrlPrefixKey implements RequestKey {

	public final String url;
	public final boolean skipCache;

	public UrlPrefixKey( String url ) {
		this( url, false );
	}

	public UrlPrefixKey( String url, boolean skipCache ) {
		// A null url is rejected through Checks.checkNotNull, so matches, equals and hashCode can
		// use url without null checks.
		this.url = Checks.checkNotNull( url );
		this.skipCache = skipCache;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean matches( Uri uri ) {
		// This is a plain string prefix test on the full URI text, not a path-aware comparison.
		return uri.toString().startsWith( url );
	}

	@Override
	public boolean isSkipCache() {
		return skipCache;
	}

	@Override
	public boolean equals( @javax.annotation.Nullable Object obj ) {
		if ( obj == this ) return true;
		if ( obj instanceof UrlPrefixKey ) {
			UrlPrefixKey key = (UrlPrefixKey) obj;
			return this.url.equals( key.url );
		}
		return false;
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

	@Override
	public String toString() {
		return url;
	}
}
