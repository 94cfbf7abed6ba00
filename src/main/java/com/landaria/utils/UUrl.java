package com.landaria.utils;

import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * General util methods for URL related functions.
 */
public class UUrl {

    // Class tag
    private static final String TAG = UString.makeTag(UUrl.class);

    // Url parts that are checked by isUrlInExceptionList()
    private static String[] exceptionList = new String[]{
            "shareasale.com",
    };

    /**
     * Check if the url is in the exceptions list that we hold.
     *
     * @param url The url to check.
     *
     * @return true If the url is in the exceptions list, false otherwise.
     */
    public static boolean isUrlInExceptionList(String url) {
        // An input rejected by UString.stringExists is never treated as an exception.
        if (UString.stringExists(url) == false)
            return false;

        // This is a substring match anywhere in the url, so a path or query containing an entry
        // also matches.
        for (String exception : exceptionList)
            if (url.contains(exception)) {
                return true;
            }

        return false;
    }
    // isUrlInExceptionList()

    /**
     * Get the domain of the given url without the 'www' prefix (if exists, and it's the case).
     *
     * @param url The url to get the domain from.
     *
     * @return the domain from the given url or an empty string if an error occurs.
     */
    public static String getDomain(String url) {
        if (UString.stringExists(url) == true) {
            try {
                URL refURL = new URL(url);
                String host = refURL.getHost();
                return host.startsWith("www.") == true ? host.substring(4) : host;
            } catch (MalformedURLException e) {
                // On a malformed url the method falls through and returns "".
                Log.e(TAG, e.getMessage());
            }
        }

        return "";
    }
    // getDomain()

    /**
     * Check if the supplied urls match on the path.
     * In order for the urls to match, we evaluate the correct www variation as well.
     *
     * @param url0 The firs url to compare.
     * @param url1 The second url to compare.
     *
     * @return true if the urls match on the path, false otherwise.
     */
    public static boolean urlsMatchOnPath(String url0, String url1, boolean ignoreCase) {
        // Check for null
        if (url0 == null || url1 == null)
            return false;

        // Create two URI objects
        Uri uriA = Uri.parse(url0);
        Uri uriB = Uri.parse(url1);

        // Check if the paths exist
        String pathA = uriA.getPath();
        String pathB = uriB.getPath();
        // getPath() can be null, for example for opaque URIs such as "mailto:x", and such urls
        // never match.
        if (pathA == null || pathB == null)
            return false;

        // Collapse a leading double slash and treat an empty path as the root path
        if (pathA.length() >= 2 && pathA.substring(0, 2).equals("//"))
            pathA = pathA.substring(1, pathA.length());
        // A path starting with "//" loses one slash. For example, "//a" becomes "/a".
        if (pathB.length() >= 2 && pathB.substring(0, 2).equals("//"))
            pathB = pathB.substring(1, pathB.length());
        if (pathA.isEmpty())
            pathA = "/";
        if (pathB.isEmpty())
            pathB = "/";

        // Get the two hosts
        String domainA = uriA.getHost();
        String domainB = uriB.getHost();
        // A missing host compares as "", so two host-less urls with the same path match.
        if (domainA == null)
            domainA = "";
        if (domainB == null)
            domainB = "";

        // If the domains start with www then remove this prefix
        domainA = domainA.startsWith("www.") ? domainA.substring(4) : domainA;
        domainB = domainB.startsWith("www.") ? domainB.substring(4) : domainB;

        // If the paths ends with a slash then remove the slash
        pathA = pathA.endsWith("/") ? pathA.substring(0, pathA.length() - 1) : pathA;
        // Only one trailing slash is dropped. For example, "/a//" becomes "/a/" and does not equal
        // "/a".
        pathB = pathB.endsWith("/") ? pathB.substring(0, pathB.length() - 1) : pathB;

        // Compare the hosts and the paths
        if (ignoreCase) {
            // ignoreCase applies to both the host and the path.
            return domainA.equalsIgnoreCase(domainB) && pathA.equalsIgnoreCase(pathB);
        } else {
            return domainA.equals(domainB) && pathA.equals(pathB);
        }
    }
    // urlsMatchOnPath()

    /**
     * Check if the supplied urls match on the path.
     * In order for the urls to match, we evaluate the correct www variation as well.
     *
     * @param url0 The firs url to compare.
     * @param url1 The second url to compare.
     *
     * @return true if the urls match on the path, false otherwise.
     */
    public static boolean urlsMatchOnPath(String url0, String url1) {
        return urlsMatchOnPath(url0, url1, false);
    }
    // urlsMatchOnPath()

    /**
     * Check if the supplied urls match on the path and query.
     * In order for the urls to match, we evaluate the correct www variation as well.
     *
     * @param url0 the first url to compare.
     * @param url1 the second url to compare.
     *
     * @return true if the urls match on the path and query, false otherwise.
     */
    public static boolean urlsMatchOnPathAndQuery(String url0, String url1, boolean ignoreCase) {
        // Create two URI objects
        Uri uriA = Uri.parse(url0);
        Uri uriB = Uri.parse(url1);

        // Comparing the URL query parameters
        String queryA = uriA.getQuery();
        String queryB = uriB.getQuery();
        // A missing query equals an empty one, so "x.com/a?" and "x.com/a" match.
        queryA = queryA == null ? "" : queryA;
        queryB = queryB == null ? "" : queryB;
        if (ignoreCase) {
            // The raw query strings are compared, so the same parameters in a different order do
            // not match.
            return UUrl.urlsMatchOnPath(url0, url1, ignoreCase) && queryA.equalsIgnoreCase(queryB);
        } else {
            return UUrl.urlsMatchOnPath(url0, url1, ignoreCase) && queryA.equals(queryB);
        }
    }
    // urlsMatchOnPathAndQuery()

    /**
     * Check if the supplied urls match on the path and query.
     * In order for the urls to match, we evaluate the correct www variation as well.
     *
     * @param url0 the first url to compare.
     * @param url1 the second url to compare.
     *
     * @return true if the urls match on the path and query, false otherwise.
     */
    public static boolean urlsMatchOnPathAndQuery(String url0, String url1) {
        return urlsMatchOnPathAndQuery(url0, url1, false);
    }
    // urlsMatchOnPathAndQuery()


    /**
     * Get the query parameters from the url.
     *
     * @param url The url to search for.
     *
     * @return a map containing the query parameters with their values.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            // Only the text between the first and second "?" is parsed. Any "#fragment" stays
            // attached to the last value.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // Text after a second "=" is dropped. For example, "a=b=c" yields a -> "b".
                    String[] pair = param.split("=");
                    // URLDecoder also turns "+" into a space.
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    // Repeated keys collect their values in order. For example, "?a=1&a=2" gives a
                    // -> [1, 2].
                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            Log.e(TAG, ex.getMessage());
            // UTF-8 is always supported by the JVM; a malformed %-escape gives this empty map.
            return new HashMap<String, List<String>>();
        }
    }
    // getQueryParams()
}
