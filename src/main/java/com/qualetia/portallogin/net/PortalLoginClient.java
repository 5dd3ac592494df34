/*
 * Talks to the captive portal over HttpURLConnection. fetchPortalIp probes the portal_check_url
 * resource to learn whether a login is needed and the portal's host:port, and login then posts the
 * account to that host:port. Both calls block on network I/O. Neither one throws: each turns an
 * IOException into a result value.
 */
package com.qualetia.portallogin.net;

import com.qualetia.portallogin.AppContext;
import com.qualetia.portallogin.R;
import com.qualetia.portallogin.bean.PortalIPBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PortalLoginClient {

    /**
     * Asks the portal check address without following redirects: a redirect means the portal wants a
     * login ("1", with the portal's host:port), a plain answer means online ("2"), no answer "0".
     */
    public PortalIPBean fetchPortalIp() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    AppContext.getInstance().getString(R.string.portal_check_url)).openConnection();
            // Without this, the connection follows the 302 on its own and reports the login page's
            // status, so the redirect is never seen.
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            // Any 3xx status that has a Location header counts as a portal redirect, while a 3xx
            // without Location falls through to "2".
            if (code / 100 == 3 && location != null) {
                URL portal = new URL(conn.getURL(), location);
                return new PortalIPBean("1", portal.getAuthority());
            }
            return new PortalIPBean("2", null);
        } catch (IOException e) {
            return new PortalIPBean("0", null);
        }
    }

    /**
     * Posts the account to the portal at ip (host:port) and returns the portal's reply.
     */
    public String login(String ip, String userName, String password) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + "/login").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // Both values are URL-encoded, so an & or = in a password cannot split the form: a&b
            // is sent as a%26b.
            os.write(("username=" + URLEncoder.encode(userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            os.close();
            // For a status of 400 or above, getInputStream throws an IOException, so a rejected
            // request also ends in the fixed error text below.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = is.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            is.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return "无法连接认证服务器！";
        }
    }
}
