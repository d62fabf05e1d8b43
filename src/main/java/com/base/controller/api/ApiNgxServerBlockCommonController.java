/*
 * Exposes three admin-only endpoints that change nginx server blocks: update and changeModeType
 * decode a JSON NginxBlockBean from the encoded request body, while delete picks the block by a
 * uuid parameter. Every handler first passes the admin check, then reads the host, blockType and
 * type query parameters and hands them to NgxServerBlockService. After that it calls
 * NginxTools.checkNginxConfigIsLegel. Any RuntimeException from parsing, the service or that final
 * call becomes a BaseResp with code 500 and the exception text as its message; otherwise the reply
 * carries code 200 and "success".
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.EncodeData;
import com.base.entity.NginxBlockBean;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.nginx.consts.NginxTools;
import com.base.service.LocalServerService;
import com.base.service.NgxServerBlockService;
import com.base.service.ServerService;
import com.base.utils.TextUtils;
import com.google.gson.Gson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ngx/server/block/")
public class ApiNgxServerBlockCommonController extends BaseController {
    @Autowired
    protected ServerService mServerService;
    /**
     * Local server service, used only as an argument to the admin check in each handler.
     */
    @Autowired
    protected LocalServerService mServerConfigService;
    @Autowired
    protected NgxServerBlockService mNgxServerBlockService;

    @ResponseBody
    @RequestMapping("/update.do")
    public BaseResp update(@RequestBody EncodeData data, HttpServletRequest request, HttpServletResponse response) {
        // When the admin check fails the handler returns null instead of a BaseResp, and nothing
        // below runs.
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) return null;

        BaseResp baseResp = new BaseResp(HttpStatus.OK.value(), "success");
        try {
            // Absent parameters keep these defaults (type 0, empty host and blockType), so the
            // service receives them rather than null.
            int type = 0;
            String host = "";
            String blockType = "";
            if (TextUtils.hasParameter(request, "type")) {
                type = TextUtils.getParameter(request, "type", 0);
            }
            if (TextUtils.hasParameter(request, "host")) {
                host = TextUtils.getParameter(request, "host", "");
            }
            if (TextUtils.hasParameter(request, "blockType")) {
                blockType = TextUtils.getParameter(request, "blockType", "");
            }

            Gson gson = new Gson();
            // Malformed JSON makes Gson throw JsonSyntaxException, a RuntimeException, which the
            // catch below turns into a 500 code with the parser's message.
            NginxBlockBean nginxBlockBean = gson.fromJson(data.getDecodeData(), NginxBlockBean.class);

            mNgxServerBlockService.update(host, blockType, type, nginxBlockBean);
            // Runs only after the service call returns; if either step throws, the response code
            // becomes 500, and nothing here undoes changes the service already made.
            NginxTools.getInstance().checkNginxConfigIsLegel();
        } catch (RuntimeException e) {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg(e.getMessage());
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/delete.do")
    public BaseResp delete(HttpServletRequest request, HttpServletResponse response) {
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) return null;

        BaseResp baseResp = new BaseResp(HttpStatus.OK.value(), "success");

        String uuid = "";
        if (TextUtils.hasParameter(request, "uuid")) {
            uuid = TextUtils.getParameter(request, "uuid", "");
        }

        // The uuid check sits outside the try, so a missing or empty uuid returns a 500 code with
        // a message that uuid must not be empty, without reading the other parameters or calling
        // the service.
        if(StringUtils.isEmpty(uuid)) {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg("uuid不能为空！");
            return baseResp;
        }

        try {
            String host = "";
            String blockType = "";
            int type = 0;
            if (TextUtils.hasParameter(request, "type")) {
                type = TextUtils.getParameter(request, "type", 0);
            }
            if (TextUtils.hasParameter(request, "host")) {
                host = TextUtils.getParameter(request, "host", "");
            }
            if (TextUtils.hasParameter(request, "blockType")) {
                blockType = TextUtils.getParameter(request, "blockType", "");
            }

            // Same parameter defaults as update; the block to remove is chosen by uuid, and the
            // config check follows only a delete that did not throw.
            mNgxServerBlockService.delete(host, blockType, type, uuid);
            NginxTools.getInstance().checkNginxConfigIsLegel();
        } catch (RuntimeException e) {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg(e.getMessage());
        }
        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/changeModeType.do")
    public BaseResp changeModeType(@RequestBody EncodeData data, HttpServletRequest request, HttpServletResponse response) {
        if(!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response)) return null;

        BaseResp baseResp = new BaseResp(HttpStatus.OK.value(), "success");
        try {
            int type = 0;
            String host = "";
            String blockType = "";
            if (TextUtils.hasParameter(request, "type")) {
                type = TextUtils.getParameter(request, "type", 0);
            }
            if (TextUtils.hasParameter(request, "host")) {
                host = TextUtils.getParameter(request, "host", "");
            }
            if (TextUtils.hasParameter(request, "blockType")) {
                blockType = TextUtils.getParameter(request, "blockType", "");
            }

            Gson gson = new Gson();
            NginxBlockBean nginxBlockBean = gson.fromJson(data.getDecodeData(), NginxBlockBean.class);

            // Takes the same inputs as update; only the service method differs.
            mNgxServerBlockService.changeModeType(host, blockType, type, nginxBlockBean);
            NginxTools.getInstance().checkNginxConfigIsLegel();
        } catch (RuntimeException e) {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setMsg(e.getMessage());
        }
        return baseResp;
    }
}
