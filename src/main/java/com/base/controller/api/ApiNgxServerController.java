/*
 * Admin-only endpoints that change a virtual server. update.do takes a Base64-wrapped JSON
 * ServerConfig in the request body, and delete.do takes a host parameter. Both pass the change to
 * NgxHostService and then run the nginx configuration test. Each handler starts from a success
 * BaseResp and, if the service call or the test throws a RuntimeException, rewrites it to code 500
 * with the exception message. Because the test runs after the service call has returned, a failing
 * test reports an error for a change the service has already processed.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.EncodeData;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.nginx.NginxServer;
import com.base.nginx.consts.NginxTools;
import com.base.service.LocalServerService;
import com.base.service.NgxHostService;
import com.base.utils.TextUtils;
import com.google.gson.Gson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 虚拟站点的添加、修改与删除
 */
@Controller
@RequestMapping("/ngx/server/")
public class ApiNgxServerController extends BaseController {
    @Autowired
    protected LocalServerService mServerConfigService;
    @Autowired
    protected NgxHostService mNgxHostService;

    @ResponseBody
    @RequestMapping("/update.do")
    public BaseResp update(@RequestBody EncodeData data, HttpServletRequest request, HttpServletResponse response) {
        // filterAdmin here also receives the LocalServerService. On refusal the handler returns
        // null without writing a body of its own.
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) return null;

        BaseResp baseResp = new BaseResp(HttpStatus.OK.value(), "success");
        try {
            // getDecodeData turns the Base64 data field back into UTF-8 JSON before Gson maps it
            // onto ServerConfig. Malformed Base64 raises IllegalArgumentException and malformed
            // JSON raises JsonSyntaxException; both are RuntimeExceptions and are caught below.
            NginxServer.ServerConfig serverConfig = new Gson().fromJson(data.getDecodeData(), NginxServer.ServerConfig.class);
            mNgxHostService.updateNgxServer(serverConfig);
            // Runs nginx -t against the whole configuration. On failure it throws with nginx's
            // output, and the catch turns that output into the response message.
            NginxTools.getInstance().checkNginxConfigIsLegel();
        }        catch (RuntimeException E) {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg(E.getMessage());
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/delete.do")
    public BaseResp delete(HttpServletRequest request, HttpServletResponse response) {
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) return null;

        BaseResp baseResp = new BaseResp(HttpStatus.OK.value(), "success");
        try {
            // A missing host parameter is passed on as an empty string.
            mNgxHostService.deleteNgxServer(TextUtils.getParameter(request, "host", ""));
            NginxTools.getInstance().checkNginxConfigIsLegel();
        }        catch (RuntimeException E) {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg(E.getMessage());
        }
        return baseResp;
    }
}
