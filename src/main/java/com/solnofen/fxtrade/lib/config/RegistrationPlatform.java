/*
 * Describes a registration service, with its name, front-end URL, API URL and optional socket
 * factory, built through a nested Builder and fixed after build. Setting a non-null socket factory
 * also sets ignoreSslErrors to true.
 */
package com.solnofen.fxtrade.lib.config;

import org.apache.http.conn.scheme.SocketFactory;

public class RegistrationPlatform {
    public static class Builder {
        private String name;
        /**
         * Starts false and only the socketFactory setter changes it.
         */
        private boolean ignoreSslErrors = false;
        private SocketFactory socketFactory = null;
        /**
         * frontendUrl and apiUrl stay null unless their setters are called.
         */
        private String frontendUrl;
        private String apiUrl;

        public Builder(final String name) {
            this.name = name;
        }

        public Builder frontendUrl(final String val) { frontendUrl = val; return this; }

        public Builder socketFactory(final SocketFactory val) {
            socketFactory = val;
            // The flag is only ever set, never cleared; for example,
            // socketFactory(f).socketFactory(null) leaves the factory null with ignoreSslErrors
            // still true.
            if (socketFactory != null) {
                ignoreSslErrors = true;
            }
            return this;
        }

        public Builder apiUrl(final String val) { apiUrl = val; return this; }

        public RegistrationPlatform build() { return new RegistrationPlatform(this); }
    }

    public final String name;
    public final boolean ignoreSslErrors;
    public final SocketFactory socketFactory;
    public final String frontendUrl;
    public final String apiUrl;

    /**
     * Copies the builder's values into final fields, so the object cannot change after build.
     */
    private RegistrationPlatform(final Builder builder) {
        this.name = builder.name;
        this.ignoreSslErrors = builder.ignoreSslErrors;
        this.socketFactory = builder.socketFactory;
        this.frontendUrl = builder.frontendUrl;
        this.apiUrl = builder.apiUrl;
    }
}
