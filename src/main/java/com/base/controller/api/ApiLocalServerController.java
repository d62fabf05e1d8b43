/*
 * Administrative HTTP endpoints under /api/local that create or edit the record describing this
 * host as a server, and then regenerate the nginx configuration. Each handler first passes the
 * request to AuthFilterHelper.filterAdmin and stops with a null body when it refuses.
 * getEntityByRequest turns request parameters into a Server, saveServer persists it, and
 * refreshAllConfig runs after the save. The update path also clears master-server state before
 * anything else and tries to register with the master at the very end.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.Server;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.service.LocalServerService;
import com.base.service.MasterServerService;
import com.base.service.NgxConfigService;
import com.base.utils.MD5Utils;
import com.base.utils.TextUtils;
import com.base.utils.ToolsUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api")
public class ApiLocalServerController extends BaseController {

    @Autowired
    protected LocalServerService mLocalServerService;

    @Autowired
    protected NgxConfigService mNgxConfigService;

    @Autowired
    protected MasterServerService mMasterServerService;

    /**
     * Builds a new Server from the request, then gives it a fresh uuid and two fresh keys. These
     * setters run after getEntityByRequest, so any uuid, serverKey or masterKey sent as parameters
     * is overwritten.
     */
    @ResponseBody
    @RequestMapping(value = "/local/initSlave.do")
    public BaseResp initSlave(HttpServletRequest request, HttpServletResponse response) {
        //判断登录权限使用return null
        if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
            // With @ResponseBody, a null return means Spring serializes nothing into the body.
            return null;
        }

        BaseResp baseResp = new BaseResp();
        try {
            Server server = getEntityByRequest(request, new Server());
            server.setUuid(ToolsUtils.getUUID());
            // serverKey and masterKey each hash a separately generated UUID with MD5, so neither
            // key is derived from the other or from the record's uuid.
            server.setServerKey(MD5Utils.String2md5(ToolsUtils.getUUID()));
            server.setMasterKey(MD5Utils.String2md5(ToolsUtils.getUUID()));
            server.setAddTime(new Date());
            // The update time reuses the same Date as the add time, so a new record starts with
            // both times equal.
            server.setUpdateTime(server.getAddTime());
            // Code 200 is set before the save. If saveServer or refreshAllConfig throws, the catch
            // changes the code to 500; when only the refresh fails, data already holds the save
            // result.
            baseResp.setCode(200);
            baseResp.setData(this.mLocalServerService.saveServer(server, request, response));
            //重新生成配置文件
            mNgxConfigService.refreshAllConfig();

        } catch (Exception e) {
            // Catches every Exception, checked ones included, and reports only its message to the
            // caller.
            baseResp.setCode(500);
            baseResp.setMsg(e.getMessage());
        }
        return baseResp;
    }

    /**
     * Runs exactly the same steps as initSlave; only the mapped URL differs.
     */
    @ResponseBody
    @RequestMapping(value = "/local/initMaster.do")
    public BaseResp initMaster(HttpServletRequest request, HttpServletResponse response) {
        //判断登录权限使用return null
        if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
            return null;
        }

        BaseResp baseResp = new BaseResp();
        try {
            Server server = getEntityByRequest(request, new Server());
            server.setUuid(ToolsUtils.getUUID());
            server.setServerKey(MD5Utils.String2md5(ToolsUtils.getUUID()));
            server.setMasterKey(MD5Utils.String2md5(ToolsUtils.getUUID()));
            server.setAddTime(new Date());
            server.setUpdateTime(server.getAddTime());
            baseResp.setCode(200);
            baseResp.setData(this.mLocalServerService.saveServer(server, request, response));
            //重新生成配置文件
            mNgxConfigService.refreshAllConfig();

        } catch (Exception e) {
            baseResp.setCode(500);
            baseResp.setMsg(e.getMessage());
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping(value = "/local/update.do")
    public BaseResp updateServer(HttpServletRequest request, HttpServletResponse response) {
        //判断登录权限使用return null
        if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
            return null;
        }
        // This handler has no try/catch. An exception from any step below escapes as is instead of
        // becoming a 500 BaseResp, and the steps after it, such as registration, do not run.
        BaseResp baseResp = new BaseResp(200, "success");

        Server server = getEntityByRequest(request, new Server());
        //清除主控服务器相关的信息
        mMasterServerService.clear();
        //先获取本地主机的记录
        Server localserver = mLocalServerService.getServer();
        // When a local record exists, seven fields are copied from the request and the stored
        // uuid, userId, type, status, channel and ext are kept. A field missing from the request
        // still overwrites the stored value with whatever a new Server holds for it.
        if (localserver != null) {
            localserver.setServerName(server.getServerName());
            localserver.setServerIp(server.getServerIp());
            localserver.setServerPort(server.getServerPort());
            localserver.setNginxConfig(server.getNginxConfig());
            localserver.setNginxPath(server.getNginxPath());
            localserver.setServerKey(server.getServerKey());
            localserver.setMasterKey(server.getMasterKey());
            localserver.setUpdateTime(new Date());
        } else {
            // With no stored record, the Server built from the request is saved as is; unlike the
            // init paths, this path generates no uuid, keys or timestamps.
            localserver = server;
        }

        baseResp.setCode(200);
        baseResp.setData(mLocalServerService.saveServer(localserver, request, response));
        //重新生成配置文件
        mNgxConfigService.refreshAllConfig();

        //尝试注册到主控服务器
        mMasterServerService.tryRegisterToMaster();

        return baseResp;
    }


    /**
     * 从请求中找出条件
     */
    private Server getEntityByRequest(HttpServletRequest request, Server condition) {

        // Each parameter is copied only when present, so fields not named in the request keep
        // whatever condition already held. For example, serverName=web1&serverPort=8080 sets just
        // those two fields. The 0 or empty-string arguments are the defaults handed to
        // TextUtils.getParameter.
        if (TextUtils.hasParameter(request, "uuid")) {
            condition.setUuid(TextUtils.getParameter(request, "uuid", ""));
        }

        if (TextUtils.hasParameter(request, "userId")) {
            condition.setUserId(TextUtils.getParameter(request, "userId", 0));
        }

        if (TextUtils.hasParameter(request, "serverName")) {
            condition.setServerName(TextUtils.getParameter(request, "serverName", ""));
        }

        if (TextUtils.hasParameter(request, "serverType")) {
            condition.setServerType(TextUtils.getParameter(request, "serverType", 0));
        }

        if (TextUtils.hasParameter(request, "serverStatus")) {
            condition.setServerStatus(TextUtils.getParameter(request, "serverStatus", 0));
        }

        if (TextUtils.hasParameter(request, "serverIp")) {
            condition.setServerIp(TextUtils.getParameter(request, "serverIp", ""));
        }

        if (TextUtils.hasParameter(request, "serverPort")) {
            condition.setServerPort(TextUtils.getParameter(request, "serverPort", 0));
        }

        if (TextUtils.hasParameter(request, "channelId")) {
            condition.setChannelId(TextUtils.getParameter(request, "channelId", 0));
        }

        if (TextUtils.hasParameter(request, "channelName")) {
            condition.setChannelName(TextUtils.getParameter(request, "channelName", ""));
        }

        if (TextUtils.hasParameter(request, "nginxPath")) {
            condition.setNginxPath(TextUtils.getParameter(request, "nginxPath", ""));
        }

        if (TextUtils.hasParameter(request, "nginxConfig")) {
            condition.setNginxConfig(TextUtils.getParameter(request, "nginxConfig", ""));
        }

        if (TextUtils.hasParameter(request, "serverKey")) {
            condition.setServerKey(TextUtils.getParameter(request, "serverKey", ""));
        }

        if (TextUtils.hasParameter(request, "masterKey")) {
            condition.setMasterKey(TextUtils.getParameter(request, "masterKey", ""));
        }

        if (TextUtils.hasParameter(request, "ext")) {
            condition.setExt(TextUtils.getParameter(request, "ext", ""));
        }

        return condition;
    }

}
