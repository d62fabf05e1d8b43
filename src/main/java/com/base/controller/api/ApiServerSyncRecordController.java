/*
 * Serves the sync-record endpoints under /ngx/record/: one empties every stored record through
 * SyncRecordService, and the other builds a SyncRecordCondition from the request and returns the
 * matching records. The condition is first produced by the inherited getConditionEntity and then
 * refined by getConditionByRequest, so request parameters named there override whatever the base
 * step filled in. Both handlers return a BaseResp that @ResponseBody writes as the response body.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.SyncRecord;
import com.base.entity.condition.SyncRecordCondition;
import com.base.model.BaseResp;
import com.base.service.SyncRecordService;
import com.base.utils.TextUtils;
import com.base.utils.ToolsUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ngx/record/")
public class ApiServerSyncRecordController extends BaseController {

    /**
     * Injected by Spring; both handlers delegate their storage work to it.
     */
    @Autowired
    private SyncRecordService mSyncRecordService;


    @ResponseBody
    @RequestMapping("/clearSyncList.do")
    public BaseResp clearSyncList(HttpServletRequest request, HttpServletResponse response) {
        // Done first so it is in place before @ResponseBody writes the body.
        ToolsUtils.setAllowAccessOrigin(response);

        BaseResp baseResp = new BaseResp();

        // The result is not checked, so code 200 is returned whenever this call does not throw.
        mSyncRecordService.clearSyncList();

        baseResp.setCode(200);
        baseResp.setMsg("清空成功");

        return baseResp;
    }

    @ResponseBody
    @RequestMapping("/getSyncList.do")
    public BaseResp getSyncRecordList(HttpServletRequest request, HttpServletResponse response) {
        ToolsUtils.setAllowAccessOrigin(response);

        SyncRecordCondition condition = getConditionByRequest(request, getConditionEntity(request, new SyncRecordCondition()));

        // Writes the final condition as JSON to standard output on each request.
        System.out.print(new Gson().toJson(condition) + "\n");
        List<SyncRecord> list = mSyncRecordService.getListByCondition(condition);
        BaseResp baseResp = new BaseResp();

        // An empty list still counts as success; only null yields code 500.
        if (list != null) {

            baseResp.setCode(200);
            baseResp.setData(list);
            baseResp.setMsg("查询成功");
        } else {
            baseResp.setCode(500);
            baseResp.setMsg("添加出错");
        }

        return baseResp;
    }





    /**
     * Each field is overwritten only when its parameter is present, so absent parameters keep the
     * base values; for example ?host=h&status=1 sets host and status and leaves the other seven
     * fields untouched. The third argument is the fallback handed to TextUtils.
     */
    private SyncRecordCondition getConditionByRequest(HttpServletRequest request, SyncRecordCondition condition) {
        if (TextUtils.hasParameter(request, "id")) {
            condition.setId(TextUtils.getParameter(request, "id", 0));
        }
        if (TextUtils.hasParameter(request, "host")) {
            condition.setHost(TextUtils.getParameter(request, "host", ""));
        }
        if (TextUtils.hasParameter(request, "ngxName")) {
            condition.setNgxName(TextUtils.getParameter(request, "ngxName", ""));
        }
        if (TextUtils.hasParameter(request, "ngxKey")) {
            condition.setNgxKey(TextUtils.getParameter(request, "ngxKey", ""));
        }
        if (TextUtils.hasParameter(request, "ngxMd5")) {
            condition.setNgxMd5(TextUtils.getParameter(request, "ngxMd5", ""));
        }
        if (TextUtils.hasParameter(request, "ngxVer")) {
            condition.setNgxVer(TextUtils.getParameter(request, "ngxVer", 0));
        }
        if (TextUtils.hasParameter(request, "status")) {
            condition.setStatus(TextUtils.getParameter(request, "status", 0));
        }
        if (TextUtils.hasParameter(request, "reason")) {
            condition.setReason(TextUtils.getParameter(request, "reason", ""));
        }
        if (TextUtils.hasParameter(request, "addTime")) {
            condition.setAddTime(TextUtils.getParameter(request, "addTime", new Date()));
        }
        return condition;
    }

}
