/*
 * Holds one news story: a numeric uid, a timestamp, source, language, author, headline, preview
 * and body. Items are made through the nested Builder, which re-decodes the headline, preview and
 * body text before build() passes every field to the package-private constructor. Only the uid
 * counts for equals, hashCode and toString, so items with the same uid are treated as the same
 * story whatever their text.
 */
package com.solnofen.fxtrade.proprietary;

import android.util.Log;

import java.io.IOException;
import java.util.Date;

public class NewsItem {

	public final static String TAG = "NewsItem";


	private long mUid;

	private long mTime;
	private String mSource;
	private String mLanguage;
	private String mAuthor;
	private String mHeadline;
	private String mPreview;
	private String mBody;
	
	NewsItem(
			long uid,
			long time,
			String source,
			String language,
			String author,
			String headline,
			String preview,
			String body) {
		mUid = uid;
		mTime = time;
		mSource = source;
		mLanguage = language;
		mAuthor = author;
		mHeadline = headline;
		mPreview = preview;
		mBody = body;
	}

	public long getUid() {
		return mUid;
	}

	public String getSource() {
		return mSource;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public String getPreview() {
		return mPreview;
	}

	/**
	 * mTime is kept in seconds and Date wants milliseconds, so it is scaled by 1000; for example a
	 * time of 1500 gives a Date 1,500,000 ms after the epoch.
	 */
	public Date getTime() {
		return new Date(mTime * 1000);
	}

	public String getBody() {
		return mBody;
	}

	//
	// Overrides
	//

	@Override
	public boolean equals(Object o) {
		
		boolean result = false;
		
		if(o != null) {
			if(o == this) {
				result = true;
			}
			else if(o instanceof NewsItem) {
				NewsItem other = (NewsItem)o;
				// Equality depends on the uid alone, so two items with the same uid but different
				// headlines or bodies are equal.
				result = mUid == other.mUid;
			}
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		// This combines the high and low 32 bits of the uid, which keeps it consistent with
		// equals, since both read only mUid. For example, uid 1 gives 17 * 31 + 1 = 528.
		return 17 * 31 + (int)(mUid ^ (mUid >>> 32));
	}
	
	@Override
	public String toString() {
		return String.valueOf(mUid);
	}
	
	//
	// Builder
	//
	
	public static class Builder {

		private long mUid;
		private String mSource;
		private long mTime;
		private String mLanguage;
		private String mAuthor;
		private String mHeadline;
		private String mPreview;
		private String mBody;
		
		public Builder(long uid) {
			mUid = uid;
		}
		
		public Builder headline(String value) {
			try {
				// Each character is turned back into its ISO-8859-1 byte and those bytes are read
				// as UTF-8. This repairs text whose UTF-8 bytes were taken as Latin-1 characters.
				// The catch only handles encoding failures, so a null value still throws
				// NullPointerException.
				mHeadline = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (IOException e) {
				Log.e(TAG, "Error decoding headline", e);
				mHeadline = "Error decoding NewsItem headline";
			}
			return this;
		}
		
		public Builder preview(String value) {
			try {
				mPreview = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (IOException e) {
				Log.e(TAG, "Error decoding preview", e);
				mPreview = "Error decoding NewsItem preview";
			}
			return this;
		}

		public Builder source(String value) {
			mSource = value;
			return this;
		}
		
		public Builder author(String value) {
			mAuthor = value;
			return this;
		}
		
		public Builder language(String value) {
			mLanguage = value;
			return this;
		}
		
		public Builder time(long value) {
			mTime = value;
			return this;
		}
		
		public Builder body(String value) {
			try {
				mBody = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (IOException e) {
				Log.e(TAG, "Error decoding body", e);
				mBody = "Error decoding NewsItem body";
			}
			return this;
		}
		/**
		 * Any setter that was never called leaves its default, so time is 0 (the epoch) and
		 * strings are null.
		 */
		public NewsItem build() {
			return new NewsItem(mUid, mTime, mSource, mLanguage, mAuthor, mHeadline, mPreview, mBody);
		}
	}
	
}
