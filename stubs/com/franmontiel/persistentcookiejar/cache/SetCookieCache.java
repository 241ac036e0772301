// Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar): the
// in-memory cookie set. A cookie replaces the one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SetCookieCache() {
    }

    static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = key(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }


    /**
     * Iterates over a snapshot; remove() drops the cookie from the cache.
     */
    @Override
    public synchronized Iterator<Cookie> iterator() {
        final List<Cookie> snapshot = new ArrayList<>(cookies.values());
        final Iterator<Cookie> inner = snapshot.iterator();
        return new Iterator<Cookie>() {
            private Cookie current;

            @Override
            public boolean hasNext() {
                return inner.hasNext();
            }

            @Override
            public Cookie next() {
                current = inner.next();
                return current;
            }

            @Override
            public void remove() {
                synchronized (SetCookieCache.this) {
                    cookies.remove(key(current));
                }
            }
        };
    }
}
