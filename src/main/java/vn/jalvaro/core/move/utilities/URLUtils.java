/*
 * Splits a URL string at its third '/' into a host part and a query part, and reads a port from
 * the host part.
 */
package vn.jalvaro.core.move.utilities;

import android.text.TextUtils;

public class URLUtils {
    private String url = "";
    private String host = "";
    private String query = "";

    public URLUtils(String url)
    {
        this.url = url;

        // host is everything up to and including the third '/'
        char[] chars = url.toCharArray();
        int i = 0, dem = 0;
        for (char c : chars)
        {
            host += c;
            i++;
            if (c == '/')
            {
                dem++;
            }
            if (dem == 3)
            {
                break;
            }
        }
        query = url.substring(i);
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public int getPortIfNeed(){
        if (TextUtils.isEmpty(host))
        {
            return 80;
        }

        char[] chars = host.toCharArray();

        int port = 80;
        String temp = "";
        for (int i = chars.length-1; i >= 0; i--)
        {
            if (chars[i] == ':')
            {
                try {
                    port = Integer.valueOf(temp);
                }catch (Exception e){
                    return 80;
                }
                break;
            }
            else if (chars[i] != '/') {
                temp = chars[i] + temp;
            }
        }
        return port;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Shortcut that builds a URLUtils only to return its query part.
     */
    public static String parserQueryUrl(String url) {
        URLUtils urlUtils = new URLUtils(url);
        return urlUtils.getQuery();
    }
}
