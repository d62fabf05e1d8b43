/*
 * Exposes the master server record under /api to logged-in users. The get handler returns the
 * stored record, while the update handler merges request parameters into it, saves it and then
 * calls tryRegisterToMaster. The outcome of that attempt sets the response code and message.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.dao.xfdb.XFMasterServerMapper;
import com.base.entity.MasterServer;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.service.LocalServerService;
import com.base.service.MasterServerService;
import com.base.utils.TextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api")
public class ApiServerMasterController extends BaseController {
    @Autowired
    protected XFMasterServerMapper mMasterServerMapper;
    @Autowired
    protected LocalServerService mLocalServerService;
    @Autowired
    protected MasterServerService mMasterServerService;

    @ResponseBody
    @RequestMapping("/master/get.do")
    public BaseResp getServer(HttpServletRequest request, HttpServletResponse response) {
        // When isLogin reports false the handler returns null instead of a BaseResp.
        if(!AuthFilterHelper.isLogin(mUserServiceImpl, request, response)) return null;

        // The record may be null; it is still wrapped with code 200 and the message "query
        // succeeded".
        MasterServer server = mMasterServerMapper.getMaster();
        BaseResp baseResp = new BaseResp();
        baseResp.setCode(HttpStatus.OK.value());
        baseResp.setData(server);
        baseResp.setMsg("查询成功");

        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/master/update.do")
    public BaseResp update(HttpServletRequest request, HttpServletResponse response) {
        if(!AuthFilterHelper.isLogin(mUserServiceImpl, request, response)) return null;

        // getMaster yields at most one record here, so null means insert a new row and anything
        // else means update it by primary key.
        boolean isUpdate = true;
        MasterServer server = mMasterServerMapper.getMaster();
        if (server == null) {
            isUpdate = false;
            server = new MasterServer();
        }

        // Only parameters present in the request overwrite fields, so omitted ones keep their
        // stored values.
        if (TextUtils.hasParameter(request, "masterIp")) {
            server.setMasterIp(TextUtils.getParameter(request, "masterIp", ""));
        }
        if (TextUtils.hasParameter(request, "masterPort")) {
            server.setMasterPort(TextUtils.getParameter(request, "masterPort", ""));
        }
        if (TextUtils.hasParameter(request, "masterKey")) {
            server.setMasterKey(TextUtils.getParameter(request, "masterKey", ""));
        }

        // Every save stamps addTime with the current epoch milliseconds and forces registerType to
        // 0.
        server.setAddTime(new Date().getTime());
        server.setRegisterType(0);

        BaseResp baseResp = new BaseResp();
        if (isUpdate) {
            mMasterServerMapper.updateByPrimaryKey(server);
        } else {
            mMasterServerMapper.insert(server);
        }

        // The record is saved before this attempt, so it stays stored even on failure, when the
        // body carries code 500 and the message "registration failed".
        if (mMasterServerService.tryRegisterToMaster()) {
            baseResp.setCode(HttpStatus.OK.value());
            baseResp.setData(server);
            baseResp.setMsg("注册成功");
        } else {
            baseResp.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
            baseResp.setData(server);
            baseResp.setMsg("注册失败");
        }

        return baseResp;
    }
}
