/*
 * Decides whether an HTTP request comes from a logged-in user or an admin, and writes a JSON 401
 * reply when it does not. A caller is identified by a "token" request header or by a "token"
 * attribute in the HTTP session, and either string is resolved to a User through
 * UserService.getUserByToken. isLogin and filterAdmin have already written the error body when
 * they return false, so a filter calling them only has to stop processing.
 */
package com.base.filter;

import com.base.consts.Const;
import com.base.entity.User;
import com.base.model.BaseResp;
import com.base.service.LocalServerService;
import com.base.service.UserService;
import com.base.utils.HttpUtils;
import com.base.utils.TextUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

public class AuthFilterHelper {
    
    /**
     * The header is tried first, and an unknown header token still falls through to the session
     * check. If both fail, the response gets code 401 with a message meaning "not logged in".
     */
    public static boolean isLogin(UserService mUserServiceImpl, HttpServletRequest request, HttpServletResponse response) {
        String token = request.getHeader("token");
        if (!StringUtils.isEmpty(token)) {
            User user = mUserServiceImpl.getUserByToken(token);
            if (user != null) {
                return true;
            }
        }
        if (isWebLogin(mUserServiceImpl, request, response)) {
            return true;
        }
        BaseResp baseResp = new BaseResp();
        baseResp.setCode(401);
        baseResp.setMsg("未登录");
        HttpUtils.responseOutWithJson(response, baseResp);
        return false;
    }
    
    private static boolean isWebLogin(UserService mUserServiceImpl, HttpServletRequest request, HttpServletResponse response) {
        // getSession() with no argument creates a session when none exists, so even a check for an
        // anonymous request can start a new session.
        HttpSession session = request.getSession();
        String token = (String) session.getAttribute("token");
        if (!StringUtils.isEmpty(token)) {
            User user = mUserServiceImpl.getUserByToken(token);
            if (user != null) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean filterAdmin(UserService mUserServiceImpl, LocalServerService mServerConfigService, HttpServletRequest request, HttpServletResponse response) {
        return  filterAdmin(mUserServiceImpl, request, response);
    }
    
    /**
     * Admin status is judged through getCurrentUser, which never falls back to the session once a
     * header token is present. A failure gets code 401 with a message meaning "not logged in or
     * insufficient permission".
     */
    public static boolean filterAdmin(UserService mUserServiceImpl, HttpServletRequest request, HttpServletResponse response) {
        if (isAdmin(mUserServiceImpl, request)) {
            return true;
        }
        BaseResp baseResp = new BaseResp();
        baseResp.setCode(401);
        baseResp.setMsg("未登录或权限不够");
        HttpUtils.responseOutWithJson(response, baseResp);
        return false;
    }
    
    
    public static boolean isAdmin(UserService mUserServiceImpl, HttpServletRequest request) {
        User user = getCurrentUser(mUserServiceImpl, request);
        // A null user, for example from an unknown token, yields false instead of an exception.
        return user != null && user.getRuleType() == Const.ROLE_ADMIN;
    }
    
    public static boolean isAdmin(User user) {
        return user != null && user.getRuleType() == Const.ROLE_ADMIN;
    }
    
    /**
     * When TextUtils reports the header empty, the session token decides. A non-empty header is
     * resolved on its own, so a bad header token gives null even if the session holds a valid one.
     */
    public static User getCurrentUser(UserService mUserServiceImpl, HttpServletRequest request) {
        String token = request.getHeader("token");
        if (TextUtils.isEmpty(token)) {
            return getWebCurrentUser(mUserServiceImpl, request);
        } else {
            return mUserServiceImpl.getUserByToken(token);
        }
        
    }
    
    private static User getWebCurrentUser(UserService mUserServiceImpl, HttpServletRequest request) {
        HttpSession session = request.getSession();
        String token = (String) session.getAttribute("token");
        return mUserServiceImpl.getUserByToken(token);
    }
    
    /**
     * True only when a local server record exists and its master key equals key exactly, through
     * case-sensitive String.equals.
     */
    public static boolean checkMasterKey(LocalServerService localServerService, String key) {
        if ((localServerService.getServer() != null) && key.equals(localServerService.getServer().getMasterKey()))
        {
            return true;
        }
        return false;
    }
}
