/*
 * Exposes three admin-only HTTP endpoints that change stored block-agent rules and then check the
 * resulting nginx configuration. Each handler first runs the admin filter and returns null if it
 * fails. Otherwise it starts from a 200 "success" response and calls the block-agent service,
 * passing a numeric type read from the request. It then asks NginxTools to check the config. Any
 * RuntimeException from the service call or the check turns the response into code 500 with the
 * exception's message. The order and delete handlers reject a missing or empty uuid before
 * touching the service.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.EncodeData;
import com.base.entity.NginxBlockBean;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.nginx.consts.NginxTools;
import com.base.service.LocalServerService;
import com.base.service.NgxBlockAgentService;
import com.base.service.ServerService;
import com.base.utils.TextUtils;
import com.google.gson.Gson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/ngx/block_agent/")
public class ApiNgxBlockAgentController extends BaseController {

    @Autowired
    protected ServerService mServerService;

    @Autowired
    protected LocalServerService mServerConfigService;

    @Autowired
    protected NgxBlockAgentService mNgxBlockAgentService;

    @ResponseBody
    @RequestMapping(value = "/update.do")
    public BaseResp update(@RequestBody EncodeData data, HttpServletRequest request, HttpServletResponse response) {

        // The filter is given the response object, so on rejection this method adds no body of its
        // own and simply returns null.
        if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) {
            return null;
        }

        BaseResp baseResp = new BaseResp(200, "success");

        try {
            // Gson maps the decoded JSON text onto NginxBlockBean. Malformed JSON raises
            // JsonSyntaxException, a RuntimeException, so it is caught below and reported as 500.
            NginxBlockBean bean = new Gson().fromJson(data.getDecodeData(), NginxBlockBean.class);
            mNgxBlockAgentService.update(this.getType(request), bean);
            // This check only runs if the update returned without throwing.
            NginxTools.getInstance().checkNginxConfigIsLegel();
        } catch (RuntimeException e) {
            baseResp.setCode(500);
            baseResp.setMsg(e.getMessage());
        }

        return baseResp;
    }


    @ResponseBody
    @RequestMapping(value = "/order.do")
    public BaseResp order(HttpServletRequest request, HttpServletResponse response) {
        if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) {
            return null;
        }
        BaseResp baseResp = new BaseResp(200, "success");

        String uuid = "";
        // When the request has no opt parameter, 0 is passed on. For example, a request with only
        // uuid=abc calls order(type, "abc", 0).
        int opt = 0;

        if (TextUtils.hasParameter(request, "uuid")) {
            uuid = TextUtils.getParameter(request, "uuid", "");
        }

        if (TextUtils.hasParameter(request, "opt")) {
            opt = TextUtils.getParameter(request, "opt", 0);
        }

        // isEmpty covers both an absent uuid parameter and one sent with no value, such as
        // "uuid=".
        if (StringUtils.isEmpty(uuid)) {
            baseResp.setCode(500);
            baseResp.setMsg("uuid不能为空！");
            return baseResp;
        }

        try {
            mNgxBlockAgentService.order(this.getType(request), uuid, opt);
            NginxTools.getInstance().checkNginxConfigIsLegel();
        } catch (RuntimeException e) {
            baseResp.setCode(500);
            baseResp.setMsg(e.getMessage());
        }

        return baseResp;
    }

    @ResponseBody
    @RequestMapping(value = "/delete.do")
    public BaseResp delete(HttpServletRequest request, HttpServletResponse response) {

        if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) {
            return null;
        }

        BaseResp baseResp = new BaseResp(200, "success");
        String uuid = "";

        if (TextUtils.hasParameter(request, "uuid")) {
            uuid = TextUtils.getParameter(request, "uuid", "");
        }

        // The same guard as in order applies, so the service never receives an empty uuid.
        if (StringUtils.isEmpty(uuid)) {
            baseResp.setCode(500);
            baseResp.setMsg("uuid不能为空！");
            return baseResp;
        }

        try {
            mNgxBlockAgentService.delete(this.getType(request), uuid);
            NginxTools.getInstance().checkNginxConfigIsLegel();
        } catch (RuntimeException e) {
            baseResp.setCode(500);
            baseResp.setMsg(e.getMessage());
        }

        return baseResp;
    }


    /**
     * The type defaults to 0 when the request has no "type" parameter. All three handlers rely on
     * this default.
     */
    private int getType(HttpServletRequest request) {
        int type = 0;
        if (TextUtils.hasParameter(request, "type")) {
            type = TextUtils.getParameter(request, "type", 0);
        }
        return type;
    }

}
