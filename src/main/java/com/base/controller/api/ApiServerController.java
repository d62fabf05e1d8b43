/*
 * Handles registration, heartbeat, listing, lookup and deletion of Server records under
 * /api/server, storing them through ServerService. Register accepts a Server as JSON in the
 * encoded body and authorizes the caller either by a master key or, failing that, as an admin. The
 * listing marks each server as running from its last update time, which the heartbeat endpoint
 * refreshes. Query parameters are copied onto a ServerCondition one field at a time, and only for
 * parameters that are present, so absent ones leave the condition's values untouched. Replies are
 * BaseResp objects whose code field carries the outcome.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.EncodeData;
import com.base.entity.Server;
import com.base.entity.condition.ServerCondition;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.service.LocalServerService;
import com.base.service.NgxConfigService;
import com.base.service.ServerService;
import com.base.utils.GsonHelper;
import com.base.utils.IpUtil;
import com.base.utils.TextUtils;
import com.base.utils.ToolsUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api")
public class ApiServerController extends BaseController {
    @Autowired
    protected ServerService mServerService;
    @Autowired
    protected NgxConfigService mNgxConfigService;
    /**
     * Passed to the master key check in register.
     */
    @Autowired
    protected LocalServerService mLocalServerService;

    @ResponseBody
    @RequestMapping(value = "/server/register.do", method = { RequestMethod.POST })
    public BaseResp register(@RequestBody EncodeData data, HttpServletRequest request, HttpServletResponse response) {
        // Called before authorization, so it also runs for requests that are then refused.
        ToolsUtils.setAllowAccessOrigin(response);
        BaseResp baseResp = new BaseResp();
        // The master key sent in the encoded body is tried first; only if it does not match is the
        // admin check used, and failing both yields a 403 code with a no-permission message.
        if(!AuthFilterHelper.checkMasterKey(mLocalServerService, data.getDecodeKey())) {
            if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) {
                baseResp.setCode(HttpStatus.FORBIDDEN.value());
                baseResp.setMsg("没有权限");
                return baseResp;
            }
        }

        // The client's JSON supplies every field except those overwritten below: add time and
        // update time are set to the same current instant, the port is fixed at 3985, and the IP
        // is taken from the request via IpUtil rather than from the body.
        Server server = GsonHelper.getInstance().fromJson(data.getDecodeData(), Server.class);
        server.setAddTime(new Date());
        server.setServerPort(3985);
        server.setUpdateTime(server.getAddTime());
        server.setServerIp(IpUtil.getUserIP(request));
        // The return value decides the message: 1 gives the registration text and any other value
        // the update text; both carry code 200 and the first server found by a fresh lookup on the
        // uuid.
        int addRe = mServerService.addOrUpdateServer(server);
        ServerCondition condition = new ServerCondition();
        condition.setUuid(server.getUuid());
        List<Server> serverList = mServerService.getServerList(condition);

        if (addRe == 1) {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setMsg("注册成功");
            baseResp.setData(serverList.get(0));
        } else {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setMsg("更新成功");
            baseResp.setData(serverList.get(0));
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/server/updateAliveStatus.do")
    public BaseResp updateAliveStatus(HttpServletRequest request, HttpServletResponse response) {
        // This handler makes no login or key check; it only refreshes the time for the given uuid,
        // which defaults to an empty string when missing.
        ToolsUtils.setAllowAccessOrigin(response);

        BaseResp baseResp = new BaseResp();
        String uuid = TextUtils.getParameter(request, "uuid", "");
        // Both outcomes return code 200; only the message tells success from failure, so callers
        // must read msg.
        if(mServerService.updateServerTime(uuid)) {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setMsg("刷新成功");
        } else {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setMsg("刷新失败");
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/server/delete.do")
    public BaseResp delServer(HttpServletRequest request, HttpServletResponse response) {
        // Unlike register, this uses the admin check without the local server service and returns
        // null when it fails.
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) return null;

        String uuid = TextUtils.getParameter(request, "uuid", "");
        BaseResp baseResp = new BaseResp();
        // An empty uuid short-circuits before deleteServer is called; success requires a return of
        // exactly 1, so a return of 0 or 2, for example, is reported as a 500 deletion failure.
        if(!TextUtils.isEmpty(uuid) && mServerService.deleteServer(uuid) == 1) {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setMsg("删除成功");
            return baseResp;
        }
        baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
        baseResp.setMsg("删除失败");
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/server/getList.do")
    public BaseResp getServerList(HttpServletRequest request, HttpServletResponse response) {
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) return null;

        // getConditionEntity fills the condition first; getConditionByRequest then overwrites any
        // field whose named parameter is present.
        ServerCondition condition = getConditionEntity(request, new ServerCondition());
        condition = getConditionByRequest(request, condition);
        // Prints the final condition as JSON to standard output on every call.
        System.out.print(new Gson().toJson(condition) + "\n");
        List<Server> serverList = mServerService.getServerList(condition);

        // a server counts as running if it reported within the last 90 seconds
        for (int i = 0; i < serverList.size(); i++) {
            // Age of the last update in milliseconds: a server updated 60000 ms ago gives 60000 <
            // 90000 and is marked running, while one updated 120000 ms ago is not.
            long timeout = System.currentTimeMillis() - serverList.get(i).getUpdateTime().getTime();
            serverList.get(i).setRunning(timeout < 90 * 1000);
        }
        BaseResp baseResp = new BaseResp();
        if(serverList != null) {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setData(serverList);
            baseResp.setMsg("查询成功");
        } else {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg("添加出错");
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/server/get.do")
    public BaseResp getServer(HttpServletRequest request, HttpServletResponse response) {
        // Only a login is required here, not admin rights.
        if(!AuthFilterHelper.isLogin(mUserServiceImpl, request, response)) return null;

        // A missing id parameter becomes -1; a null result is answered with a 500 code.
        Server server = mServerService.getServerById(TextUtils.getParameter(request, "id", -1));
        BaseResp baseResp = new BaseResp();
        if(server != null) {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setData(server);
            baseResp.setMsg("查询成功");
        } else {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg("添加出错");
        }
        return baseResp;
    }

    /**
     * Each setter runs only when its parameter is present, so absent parameters never reset
     * earlier values; the second argument of each getParameter call is the fallback it is given:
     * 0, an empty string, or the current date for the two time fields.
     */
    private ServerCondition getConditionByRequest(HttpServletRequest request, ServerCondition condition) {
        if (TextUtils.hasParameter(request, "uuid")) {
            condition.setUuid(TextUtils.getParameter(request, "uuid", ""));
        }
        if (TextUtils.hasParameter(request, "userId")) {
            condition.setUserId(TextUtils.getParameter(request, "userId", 0));
        }
        if (TextUtils.hasParameter(request, "serverName")) {
            condition.setServerName(TextUtils.getParameter(request, "serverName", ""));
        }
        if (TextUtils.hasParameter(request, "serverKey")) {
            condition.setServerKey(TextUtils.getParameter(request, "serverKey", ""));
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
        // socketPort is matched here but has no counterpart in getEntityByRequest.
        if (TextUtils.hasParameter(request, "socketPort")) {
            condition.setSocketPort(TextUtils.getParameter(request, "socketPort", 0));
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
        if (TextUtils.hasParameter(request, "ext")) {
            condition.setExt(TextUtils.getParameter(request, "ext", ""));
        }
        if (TextUtils.hasParameter(request, "addTime")) {
            condition.setAddTime(TextUtils.getParameter(request, "addTime", new Date()));
        }
        if (TextUtils.hasParameter(request, "updateTime")) {
            condition.setUpdateTime(TextUtils.getParameter(request, "updateTime", new Date()));
        }
        return condition;
    }

    /**
     * Copies the request parameters that are present onto the given Server in place and returns
     * that same object; it covers the same fields as getConditionByRequest except socketPort,
     * addTime and updateTime.
     */
    private Server getEntityByRequest(HttpServletRequest request, Server condition) {
        if (TextUtils.hasParameter(request, "uuid")) {
            condition.setUuid(TextUtils.getParameter(request, "uuid", ""));
        }
        if (TextUtils.hasParameter(request, "userId")) {
            condition.setUserId(TextUtils.getParameter(request, "userId", 0));
        }
        if (TextUtils.hasParameter(request, "serverName")) {
            condition.setServerName(TextUtils.getParameter(request, "serverName", ""));
        }
        if (TextUtils.hasParameter(request, "serverKey")) {
            condition.setServerKey(TextUtils.getParameter(request, "serverKey", ""));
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
        if (TextUtils.hasParameter(request, "ext")) {
            condition.setExt(TextUtils.getParameter(request, "ext", ""));
        }
        return condition;
    }
}
