/*
 * Caches the server configuration read from GlobalConfigLocal and mirrors it to admin browsers as
 * a cookie named server. getServer loads lazily through updateServer. saveServer writes the store,
 * reloads, then resyncs the cookie. removeServer clears the cache, the stored entry, the master
 * server state, the session token and the cookie. As a Spring singleton, the cached field is
 * shared by every request.
 */
package com.base.service;

import com.base.consts.Const;
import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.Server;
import com.base.entity.User;
import com.base.filter.AuthFilterHelper;
import com.base.utils.DebugHelper;
import com.base.utils.GlobalConfigLocal;
import com.base.utils.GsonHelper;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LocalServerService {

    @Autowired
    protected UserService mUserService;

    @Autowired
    protected NgxConfigService mNgxConfigService;

    @Autowired
    protected MasterServerService mMasterServerService;

    @Autowired
    protected XFNgxConfigMapper mNgxConfigMapper;

    /**
     * Null before the first load, after removeServer, or while the store has no entry; in that
     * last case each getServer call reloads.
     */
    private Server mServer;

    public Server getServer() {
        if (mServer == null) {
            updateServer();
        }
        return mServer;
    }


    /**
     * Every reload refreshes both the cache and DebugHelper, so both follow the stored value.
     */
    public void updateServer() {
        mServer = GlobalConfigLocal.getInstance().get(Const.SYSTEM_CONFIG_SERVER_CONFIG, Server.class);
        DebugHelper.update();
    }

    // 管理员用户时，将服务器配置写入cookie
    public void syncServerCookie(String token, HttpServletResponse response) {
        // Reloads first so the cookie reflects the latest stored value; with no config, or a
        // non-admin user, no cookie is written.
        updateServer();
        User user = mUserService.getUserByToken(token);
        if (getServer() == null) {
            return;
        }
        if (AuthFilterHelper.isAdmin(user)) {
            // The JSON is URL-encoded because its quotes, commas and spaces are not allowed raw in
            // a cookie value; path "/" makes it visible site-wide.
            Cookie cookie = new Cookie("server", URLEncoder.encode(GsonHelper.getInstance().toJson(getServer())));
            cookie.setPath("/");
            response.addCookie(cookie);
        }
    }

    public void syncServerCookie(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // The token may be null if the session never stored one; it is passed on unchanged.
        String token = (String) session.getAttribute("token");
        if (getServer() == null) {
            return;
        }
        syncServerCookie(token, response);
    }

    public Server saveServer(Server server, HttpServletRequest request, HttpServletResponse response) {
        // The order matters: write the store, refresh the cache from it, then build the cookie
        // from that cache.
        GlobalConfigLocal.getInstance().put(Const.SYSTEM_CONFIG_SERVER_CONFIG, server);
        updateServer();
        syncServerCookie(request, response);

        return getServer();
    }


    public void removeServer(HttpServletRequest request, HttpServletResponse response) {
        mServer = null;
        GlobalConfigLocal.getInstance().remove(Const.SYSTEM_CONFIG_SERVER_CONFIG);
        mMasterServerService.clear();
        // 移除COOKIE
        Cookie cookie = new Cookie("server", null);
        cookie.setPath("/");
        request.getSession(true).setAttribute("token", null);
        response.addCookie(cookie);
    }


}
