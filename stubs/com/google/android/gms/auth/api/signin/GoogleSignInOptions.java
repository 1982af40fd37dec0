/* Stand-in for Google sign-in of Play services, a host app these machines lack: the sign-in screen's result is handed back as it came. */
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * This stub's default asks for no scopes, while Play services' DEFAULT_SIGN_IN already
     * requests the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>(), null);

    private final List<String> scopes;
    private final String serverClientId;

    private GoogleSignInOptions(List<String> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public String[] getScopeArray() {
        return scopes.toArray(new String[0]);
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private final List<String> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
