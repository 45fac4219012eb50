/*
 * Describes one trading platform's endpoints and options as an object built through the nested
 * Builder. The Builder starts from preset defaults, so callers set only the values that differ,
 * and each setter returns the builder for chaining. build copies every builder value into a new
 * Platform through the private constructor. After construction, isPublic is the only field that
 * can still change. toString returns the name, so lists that render items by toString show the
 * platform name.
 */
package com.solnofen.fxtrade.lib.config;

import com.solnofen.fxtrade.login.R;

import org.apache.http.conn.scheme.SocketFactory;

public class Platform {
    /**
     * The constructor takes the two required values; every other option keeps its default unless a
     * setter is called before build.
     */
    public static class Builder {
        private boolean isPublic = false;
        private SocketFactory socketFactory = null;
        /**
         * The default header image is a drawable from the login module's resources.
         */
        private int headerResourceId = R.drawable.fxtrade_header;
        private String loginURL = null;
        private String fundingURL = "https://funding.example";
        private String apiURL = "https://api.example";
        private String normalURL = "http://dev-server.example:31900";
        private String openApiKey = "";
        private int colour = 0xFF888888;
        private boolean requiresSecurityCode = false;
        private boolean isGame = false;
        private String regURL = null;
        private boolean alternateLoginServer = false;
        private boolean hasNews = false;
        private boolean fifoRules = false;
        private boolean iirocRules = false;
        private String pushSender = null;
        /**
         * Filled by registrationPlatform(), not by a setter with the field's own name.
         */
        private RegistrationPlatform regionValidation = null;
        private final String name;
        private final String URL;

        /**
         * name and URL are final and have no setters, so they are fixed when the builder is
         * created.
         */
        public Builder(final String name, final String URL) {
            this.name = name;
            this.URL = URL;
        }

        public Builder isPublic(boolean val) { isPublic = val; return this; }
        public Builder socketFactory(SocketFactory val) { socketFactory = val; return this; }
        public Builder headerResourceId(int val) { headerResourceId = val; return this; }
        public Builder loginURL(String val) { loginURL = val; return this; }
        public Builder fundingURL(String val) { fundingURL = val; return this; }
        public Builder apiURL(String val) { apiURL = val; return this; }
        public Builder normalURL(String val) { normalURL = val; return this; }
        public Builder openApiKey(String val) { openApiKey = val; return this; }
        public Builder colour(int val) { colour = val; return this; }
        public Builder requiresSecurityCode(boolean val) { requiresSecurityCode = val; return this; }
        public Builder alternateLoginServer(boolean val) { alternateLoginServer = val; return this; }
        public Builder isGame(boolean val) { isGame = val; return this; }
        public Builder regURL(String val) { regURL = val; return this; }
        public Builder hasNews(boolean val) { hasNews = val; return this; }
        public Builder fifoRules(boolean val) { fifoRules = val; return this; }
        public Builder iirocRules(boolean val) { iirocRules = val; return this; }
        public Builder pushSender(String val) { pushSender = val; return this; }
        /**
         * Stores into regionValidation, which the Platform exposes under that same field name.
         */
        public Builder registrationPlatform(final RegistrationPlatform val) {
            regionValidation = val;
            return this;
        }

        /**
         * Each call makes a new Platform from the builder's current values; later setter calls on
         * the builder do not affect platforms already built.
         */
        public Platform build() { return new Platform(this); }
    }

	public final String name;
	/**
	 * Not final, so code holding a Platform can change its public flag after build.
	 */
	public boolean isPublic;
	public final String URL;
    public final SocketFactory socketFactory;
	public final int headerResourceId;
    @SuppressWarnings("unused")
    public final String loginURL;
	public final String fundingURL;
	public final String apiURL;
	public final String normalURL;
	public final String openApiKey;
	public final int colour;
	public final boolean isGame;
	public final String regURL;
	@SuppressWarnings("unused")
    public final boolean hasNews;
	@SuppressWarnings("unused")
    public final boolean fifoRules;
    public final boolean iirocRules;
    public final String pushSender;
	/**
	 * Private; read through requiresSecurityCode().
	 */
	private final boolean requiresSecurityCode;
    public final RegistrationPlatform regionValidation;

    /**
     * Each constant keeps a short text value passed to its constructor in a private field.
     */
    public enum PushAppId {
        C2DM("android"),
        GCM("gcm");

        private final String text;

        private PushAppId(final String text) {
            this.text = text;
        }
    }

	/**
	 * Declared after the enum, but set in the constructor like the other fields.
	 */
	public final boolean alternateLoginServer;

	/**
	 * Copies every builder value field by field, so a newly added Builder option must also be
	 * assigned here or it is lost.
	 */
	private Platform(final Builder builder) {
		this.name = builder.name;
		this.URL = builder.URL;
		this.isPublic = builder.isPublic;
        this.socketFactory = builder.socketFactory;
		this.headerResourceId = builder.headerResourceId;
		this.loginURL = builder.loginURL;
		this.fundingURL = builder.fundingURL;
		this.apiURL = builder.apiURL;
		this.normalURL = builder.normalURL;
		this.openApiKey = builder.openApiKey;
		this.colour = builder.colour;
		this.requiresSecurityCode = builder.requiresSecurityCode;
		this.isGame = builder.isGame;
		this.regURL = builder.regURL;
		this.alternateLoginServer = builder.alternateLoginServer;
		this.hasNews = builder.hasNews;
		this.fifoRules = builder.fifoRules;
		this.iirocRules = builder.iirocRules;
        this.pushSender = builder.pushSender;
        this.regionValidation = builder.regionValidation;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * The only accessor method; the other options are read as public fields.
	 */
	public boolean requiresSecurityCode() {		
		return this.requiresSecurityCode;
	}
}
