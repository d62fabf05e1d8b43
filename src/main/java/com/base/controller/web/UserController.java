/*
 * Serves the web user endpoints under /web: login, user listing, soft deletion, profile reading,
 * profile editing and password reset. Login writes a fresh token into the HTTP session. The other
 * handlers read that session token to find the caller when no id parameter is sent, and an id
 * parameter sends them through the admin check. Passwords are stored encrypted with SecurityUtils
 * under one fixed key, and the MD5 of that encrypted value is kept as passwordSalt, which is what
 * login checks. When an auth check fails, a handler returns a null body.
 */
package com.base.controller.web;

import com.base.consts.EnumErrorCode;
import com.base.controller.BaseController;
import com.base.entity.User;
import com.base.entity.condition.UserCondition;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.model.UserResp;
import com.base.service.LocalServerService;
import com.base.utils.MD5Utils;
import com.base.utils.SecurityUtils;
import com.base.utils.TextUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/web")
public class UserController extends BaseController {

    /**
     * Used only by login, to write the server configuration cookie that belongs to the new token.
     */
    @Autowired
    protected LocalServerService mLocalServerService;

    /**
     * 登录，成功后 token 写入 session，管理员的服务器配置写入 cookie
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("/user/login.do")
    public BaseResp login(HttpServletRequest request, HttpServletResponse response) {
        // This user object only carries credentials to checkLogin. After a successful check it is
        // replaced by the stored record.
        User user = new User();
        user.setUsername(TextUtils.getParameter(request, "username", ""));
        // The password is encrypted and then MD5-hashed, the same steps editUser and resetPwd use
        // to build passwordSalt, so checkLogin can compare it with the stored value. A missing
        // password becomes an empty string and still goes through both steps.
        user.setPasswordSalt(MD5Utils.String2md5(SecurityUtils.getInstance("YOUR_SECURITY_KEY").
                encrptString(TextUtils.getParameter(request, "password", ""))));
        if (!mUserServiceImpl.checkLogin(user)) {
            return new BaseResp(EnumErrorCode.AuthorisedFailed.getCode(), EnumErrorCode.AuthorisedFailed.getMsg());
        }
        // Reloads the full record by username, because the object built from the request holds
        // only the name and the salt.
        user = mUserServiceImpl.getUserInfByName(user.getUsername());
        // updateToken issues a new token for this id. Setting it on the user lets the UserResp
        // carry it back to the client.
        user.setToken(mUserServiceImpl.updateToken(user.getId()));
        // getUserInf, editUser and resetPwd read this "token" session attribute to find the caller
        // when no id is given.
        request.getSession(true).setAttribute("token", user.getToken());
        // The cookie is written after the token exists, since the sync is keyed by that token.
        mLocalServerService.syncServerCookie(user.getToken(), response);
        return new UserResp(user);
    }

    /**
     * 获取用户
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/user/getlist.do", method = {RequestMethod.GET})
    public List getUserList(HttpServletRequest request, HttpServletResponse response) {
        // Only admins may list users.
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
            return null;
        }
        // getConditionEntity fills the shared condition fields from the request. Each filter below
        // is set only when its parameter is present, so absent filters keep the UserCondition
        // defaults.
        UserCondition condition = getConditionEntity(request, new UserCondition());
        if (TextUtils.hasParameter(request, "nickname")) {
            condition.setNickname(TextUtils.getParameter(request, "nickname", ""));
        }
        if (TextUtils.hasParameter(request, "username")) {
            condition.setUsername(TextUtils.getParameter(request, "username", ""));
        }
        if (TextUtils.hasParameter(request, "token")) {
            condition.setToken(TextUtils.getParameter(request, "token", ""));
        }
        if (TextUtils.hasParameter(request, "ruleType")) {
            condition.setRuleType(TextUtils.getParameter(request, "ruleType", 0));
        }
        if (TextUtils.hasParameter(request, "status")) {
            condition.setStatus(TextUtils.getParameter(request, "status", 0));
        }
        if (TextUtils.hasParameter(request, "id")) {
            condition.setId(TextUtils.getParameter(request, "id", 0));
        }
        if (TextUtils.hasParameter(request, "desc")) {
            // If the desc parameter is present but gives no usable value, it falls back to true.
            condition.setcDesc(TextUtils.getParameter(request, "desc", true));
        }
        if (TextUtils.hasParameter(request, "searchKey")) {
            condition.setSearchKey(TextUtils.getParameter(request, "searchKey", "", true));
        }

        // Returns the bare list, not a BaseResp envelope.
        return mUserServiceImpl.getUserListByCondition(condition);
    }

    /**
     * 删除用户 根据ids
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/user/delUser.do", method = {RequestMethod.GET})
    public BaseResp delUser(HttpServletRequest request, HttpServletResponse response){
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
            return null;
        }
        BaseResp baseResp = new BaseResp();
        if (TextUtils.hasParameter(request, "ids")){
            String ids = TextUtils.getParameter(request, "ids", "");
            // Example: ids "3,7,x" marks users 3 and 7 with status -1 and saves them, then
            // parseInt("x") throws and the handler returns 400. Updates already saved stay saved.
            // An empty ids value splits into one empty string, which also fails to parse and
            // returns 400.
            String [] idList = ids.split(",");
            if (idList!=null){
                for (int i = 0;i < idList.length;i++){
                    try {
                        int id = Integer.parseInt(idList[i]);
                        User user = mUserServiceImpl.getUserInfById(id);
                        // Deletion is soft. The row is kept and its status is set to -1.
                        user.setStatus(-1);
                        mUserServiceImpl.updateUser(user);
                    }catch (Exception e){
                        baseResp.setCode(HttpStatus.BAD_REQUEST.value());
                        baseResp.setMsg("ids may not 合法");
                        return baseResp;
                    }

                }
                baseResp.setCode(HttpStatus.OK.value());
                baseResp.setMsg("success");
                return baseResp;
            }
        }
        // Reached when the ids parameter is absent.
        baseResp.setCode(HttpStatus.BAD_REQUEST.value());
        baseResp.setMsg("id不能为空");
        return baseResp;

    }


    /**
     * 获取用户信息
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/user/getUserInf.do", method = {RequestMethod.GET})
    public UserResp getUserInf(HttpServletRequest request, HttpServletResponse response){
        User user;
        // With no id, the caller's own record is found through the session token.
        if (!TextUtils.hasParameter(request, "id")){
            HttpSession session = request.getSession(true);
            String token = (String) session.getAttribute("token");
            user = mUserServiceImpl.getUserByToken(token);
        }else {
            if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
                return null;
            }
            // If the id parameter cannot be read, it falls back to 1.
            int id = TextUtils.getParameter(request, "id", 1);
            // A non-admin may read only the record whose id matches the current user's id.
            if (!AuthFilterHelper.isAdmin(mUserServiceImpl, request)) {
                User u = AuthFilterHelper.getCurrentUser(mUserServiceImpl, request);
                if (u == null || u.getId() != id) {
                    return null;
                }
            }
            // Reads the id parameter again, with the same fallback of 1.
            user = mUserServiceImpl.getUserInfById(TextUtils.getParameter(request, "id", 1));
        }
        return new UserResp(user);
    }

    /**
     * 更新用户
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("/user/editUser.do")
    public UserResp editUser(HttpServletRequest request, HttpServletResponse response){
        // Both branches need a logged-in caller.
        if (!AuthFilterHelper.isLogin(mUserServiceImpl, request, response))
            return null;
        User user;
        // With an id, an admin edits that user. Without one, the caller edits their own record
        // from the session token.
        if (TextUtils.hasParameter(request, "id")){
            if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
                return null;
            }
            user = mUserServiceImpl.getUserInfById(TextUtils.getParameter(request, "id", 1));
        }else {
            HttpSession session = request.getSession(true);
            String token = (String) session.getAttribute("token");
            user = mUserServiceImpl.getUserByToken(token);
        }



        //密码和状态只有管理员能直接改，用户自己改密码走 resetPwd
        boolean admin = AuthFilterHelper.isAdmin(mUserServiceImpl, request);
        // For non-admins, password and status parameters are ignored without any error.
        if (TextUtils.hasParameter(request, "password") && admin){
            // Stores the encrypted password and its MD5 as passwordSalt, the same digest login
            // computes, so the new password works at the next login.
            user.setPassword(SecurityUtils.getInstance("YOUR_SECURITY_KEY").
                    encrptString(TextUtils.getParameter(request, "password","")));
            user.setPasswordSalt(MD5Utils.String2md5(user.getPassword()));
        }

        if (TextUtils.hasParameter(request, "status") && admin){
            user.setStatus(TextUtils.getParameter(request, "status", 1));
        }
        // Any logged-in caller may change nickname and avatar. A present but empty value
        // overwrites the old one.
        if (TextUtils.hasParameter(request, "nickname")){
            user.setNickname(TextUtils.getParameter(request, "nickname",""));
        }
        if (TextUtils.hasParameter(request, "avatar")){
            user.setAvatar(TextUtils.getParameter(request, "avatar",""));
        }
        // updateTime is set on every save, even when no field changed.
        user.setUpdateTime(new Date());
        mUserServiceImpl.updateUser(user);
        UserResp resp = new UserResp(user);
        // The success code is set here, on top of what the UserResp constructor sets.
        resp.setCode(HttpStatus.OK.value());
        resp.setMsg("获取成功");
        return resp;
    }

    /**
     * 重置密码
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("/user/resetPwd.do")
    public BaseResp resetPwd(HttpServletRequest request, HttpServletResponse response){
        if (!AuthFilterHelper.isLogin(mUserServiceImpl, request, response))
            return null;
        BaseResp resp = new BaseResp();
        User user;
        // An admin may target another user by id, but that user's old password is still required
        // below.
        if (TextUtils.hasParameter(request, "id")){
            if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
                return null;
            }
            user = mUserServiceImpl.getUserInfById(TextUtils.getParameter(request, "id", 1));
        }else {
            HttpSession session = request.getSession(true);
            String token = (String) session.getAttribute("token");
            user = mUserServiceImpl.getUserByToken(token);
        }
        String oldPwd = TextUtils.getParameter(request, "oldpwd", "");
        if (TextUtils.isEmpty(oldPwd)) {
            // Validation failures still return code 200. Clients must read msg to tell failure
            // from success.
            resp.setCode(HttpStatus.OK.value());
            resp.setMsg("旧密码不能为空");
            return resp;
        }
        // The old password is encrypted with the same key and compared with the stored encrypted
        // password, so both sides must use matching keys.
        if (!user.getPassword().equals(SecurityUtils.getInstance("YOUR_SECURITY_KEY").
                encrptString(oldPwd))) {
            resp.setCode(HttpStatus.OK.value());
            resp.setMsg("旧密码错误!");
            return resp;
        }
        // The new password is applied only after the old one has been checked. A missing pwd
        // leaves the record unchanged.
        if (TextUtils.hasParameter(request, "pwd")){
            user.setPassword(SecurityUtils.getInstance("YOUR_SECURITY_KEY").
                    encrptString(TextUtils.getParameter(request, "pwd","")));
            user.setPasswordSalt(MD5Utils.String2md5(user.getPassword()));
        } else {
            resp.setCode(HttpStatus.OK.value());
            resp.setMsg("新密码不能为空");
            return resp;
        }
        // Nothing is saved until every check above has passed.
        user.setUpdateTime(new Date());
        mUserServiceImpl.updateUser(user);
        resp.setCode(HttpStatus.OK.value());
        resp.setMsg("重置成功");
        return resp;
    }




}
