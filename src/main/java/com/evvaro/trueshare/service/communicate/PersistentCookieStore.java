/*
 * Wraps the in-memory store of a new CookieManager and writes every add and remove through to a
 * private preferences file. The constructor reloads the saved cookies into memory, skipping those
 * that have expired or cannot be decoded; reads are then served from memory only. Each saved entry
 * is keyed by the request's scheme and host, then the cookie's name, domain and path, and holds
 * the serialized cookie as Base64 text. Every public method is synchronized, so the memory store
 * and the preferences change together.
 */
package com.evvaro.trueshare.service.communicate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in memory and mirrored to SharedPreferences (each cookie as a serialized
 * SICookie2), so the session survives a restart.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "cookie_store";
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Every value in this file is written by add as a String, which the cast relies on.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            HttpCookie cookie = decode((String) entry.getValue());
            // Skipped entries stay in the preferences; they are not deleted here.
            if (cookie != null && !cookie.hasExpired()) {
                store.add(URI.create(entry.getKey().substring(0, entry.getKey().indexOf('|'))), cookie);
            }
        }
    }

    private static String key(URI uri, HttpCookie cookie) {
        // Name, domain and path together identify one cookie, so adding the same cookie again
        // overwrites its saved entry, while same-named cookies for other paths stay apart.
        return (uri == null ? "" : uri.getScheme() + "://" + uri.getHost()) + "|" + cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
    }

    private static String encode(HttpCookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SICookie2(cookie));
            out.close();
            // NO_WRAP keeps the text on one line; decode uses the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any serialization error gives null.
            return null;
        }
    }

    private static HttpCookie decode(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return ((SICookie2) in.readObject()).getCookie();
        } catch (Exception e) {
            // Unreadable text gives null, which the constructor skips.
            return null;
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        String k = key(uri, cookie);
        // A cookie that arrives already expired, for example with max-age 0, deletes its saved
        // copy.
        if (cookie.hasExpired()) {
            prefs.edit().remove(k).apply();
        } else {
            prefs.edit().putString(k, encode(cookie)).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The saved copy is removed whatever the in-memory result turns out to be.
        prefs.edit().remove(key(uri, cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Clears every entry in the cookie_store preferences.
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
