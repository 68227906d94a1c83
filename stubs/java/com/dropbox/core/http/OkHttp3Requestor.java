package com.dropbox.core.http;

import android.app.AppGlobals;

import com.dropbox.core.InvalidAccessTokenException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the Dropbox SDK's HTTP requestor. Dropbox's servers can't be had here: the account
 * is a folder on this machine, named by the system property "dropbox.folder" (default: "dropbox"
 * in the app's files). The tokens that the sign-in stand-in issued are kept beside it, in a
 * ".tokens" file. The HTTP client is not used.
 */
public class OkHttp3Requestor {
    private final File root;

    public OkHttp3Requestor(OkHttpClient client) {
        String folder = System.getProperty("dropbox.folder");
        root = folder != null ? new File(folder) : new File(AppGlobals.getInitialApplication().getFilesDir(), "dropbox");
    }

    public static OkHttpClient defaultOkHttpClient() {
        // This is a plain client, without the timeouts that the SDK's default client sets.
        return new OkHttpClient();
    }

    public File getRoot() {
        root.mkdirs();
        return root;
    }

    public synchronized String issueToken() throws IOException {
        String token = java.util.UUID.randomUUID().toString();
        List<String> tokens = readTokens();
        tokens.add(token);
        writeTokens(tokens);
        return token;
    }

    /**
     * The token is checked first, so revoking the same token twice throws
     * InvalidAccessTokenException; the SDK's requestor keeps no tokens, because the server checks
     * them.
     */
    public synchronized void revokeToken(String token) throws InvalidAccessTokenException {
        checkToken(token);
        List<String> tokens = readTokens();
        tokens.remove(token);
        writeTokens(tokens);
    }

    public synchronized void checkToken(String token) throws InvalidAccessTokenException {
        if (!readTokens().contains(token)) {
            throw new InvalidAccessTokenException("invalid access token");
        }
    }

    private File tokenFile() {
        return new File(root.getAbsolutePath() + ".tokens");
    }

    private List<String> readTokens() {
        List<String> tokens = new ArrayList<>();
        try (java.io.BufferedReader in = new java.io.BufferedReader(new FileReader(tokenFile()))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                tokens.add(line);
            }
        } catch (IOException e) {
            // no token issued yet
        }
        return tokens;
    }

    private void writeTokens(List<String> tokens) {
        tokenFile().getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(tokenFile())) {
            for (String token : tokens) {
                out.write(token + "\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
