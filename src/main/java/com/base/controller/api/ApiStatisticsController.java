/*
 * Exposes statistics endpoints under /api/statistics/: file statistics can be listed with filters,
 * cleared entirely or deleted one id at a time, and status statistics are listed grouped by host.
 * The listing handlers build their condition in two steps, the inherited getConditionEntity
 * followed by an overloaded getConditionByRequest, which Java picks by the condition's static
 * type. Every handler sets code 200 before calling its service, so that code is returned unless
 * the call throws.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.StatusStatistics;
import com.base.entity.condition.FileStatisticsCondition;
import com.base.entity.condition.StatusStatisticsCondition;
import com.base.model.BaseResp;
import com.base.service.FileStatisticsService;
import com.base.service.LocalServerService;
import com.base.service.StatusStatisticsService;
import com.base.utils.ListUtil;
import com.base.utils.TextUtils;
import com.base.utils.ToolsUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 状态码统计
 */

@CrossOrigin
@Controller
@RequestMapping("/api/statistics/")
public class ApiStatisticsController extends BaseController {

    /**
     * Spring-injected; supplies the status statistics for getStatusList.
     */
    @Autowired
    protected StatusStatisticsService mStatusStatisticsService;

    /**
     * Spring-injected; backs the file list, clear and delete handlers.
     */
    @Autowired
    protected FileStatisticsService mFileStatisticsService;

    @Autowired
    protected LocalServerService mServerConfigService;


    @ResponseBody
    @RequestMapping(value = "/getFileList.do")
    public BaseResp getFileList(HttpServletRequest request, HttpServletResponse response) {
        // Done before the body is written; the class-level @CrossOrigin applies as well.
        ToolsUtils.setAllowAccessOrigin(response);

        BaseResp baseResp = new BaseResp();
        baseResp.setCode(200);

        FileStatisticsCondition condition = getConditionByRequest(request, getConditionEntity(request, new FileStatisticsCondition()));
        // Whatever the service returns is passed to setData as it is.
        baseResp.setData(mFileStatisticsService.getList(condition));

        return baseResp;
    }

    @ResponseBody
    @RequestMapping(value = "/clearFileList.do")
    public BaseResp clearFileList(HttpServletRequest request, HttpServletResponse response) {
        ToolsUtils.setAllowAccessOrigin(response);

        BaseResp baseResp = new BaseResp();
        baseResp.setCode(200);

        // Removes all file statistics; no request parameters are read.
        mFileStatisticsService.clearList();

        return baseResp;
    }

    @ResponseBody
    @RequestMapping(value = "/clearFileCount.do")
    public BaseResp clearFileCount(HttpServletRequest request, HttpServletResponse response) {
        ToolsUtils.setAllowAccessOrigin(response);

        BaseResp baseResp = new BaseResp();
        baseResp.setCode(200);

        // Without an id parameter nothing is deleted, yet the response still reports 200; -1 is
        // the fallback handed to TextUtils.
        if (TextUtils.hasParameter(request, "id")) {
            mFileStatisticsService.delete(TextUtils.getParameter(request, "id", -1));
        }

        return baseResp;
    }

    @ResponseBody
    @RequestMapping(value = "/getStatusList.do")
    public BaseResp getStatusList(HttpServletRequest request, HttpServletResponse response) {
        ToolsUtils.setAllowAccessOrigin(response);

        BaseResp baseResp = new BaseResp();
        baseResp.setCode(200);

        StatusStatisticsCondition condition = getConditionByRequest(request, getConditionEntity(request, new StatusStatisticsCondition()));

        List<StatusStatistics> ls = mStatusStatisticsService.getList(condition);

        // Rows are grouped by their host value into a map from host to its rows; for example three
        // rows with hosts a, a and b give {a: two rows, b: one row}.
        Map<String, List<StatusStatistics>> map = ListUtil.groupBy(ls, "host");
        baseResp.setData(map);

        return baseResp;
    }

    /**
     * Sets id, url, host and path only for parameters present in the request; other fields keep
     * what getConditionEntity gave them.
     */
    private FileStatisticsCondition getConditionByRequest(HttpServletRequest request, FileStatisticsCondition condition) {
        // 查询条件

        if (TextUtils.hasParameter(request, "id")) {
            condition.setId(TextUtils.getParameter(request, "id", 0));
        }
        if (TextUtils.hasParameter(request, "url")) {
            condition.setUrl(TextUtils.getParameter(request, "url", ""));
        }

        if (TextUtils.hasParameter(request, "host")) {
            condition.setHost(TextUtils.getParameter(request, "host", ""));
        }

        if (TextUtils.hasParameter(request, "path")) {
            condition.setPath(TextUtils.getParameter(request, "path", ""));
        }

        return condition;
    }

    /**
     * Status filtering reads only id and host; any other parameter is ignored here.
     */
    private StatusStatisticsCondition getConditionByRequest(HttpServletRequest request, StatusStatisticsCondition condition) {
        // 查询条件

        if (TextUtils.hasParameter(request, "id")) {
            condition.setId(TextUtils.getParameter(request, "id", 0));
        }

        if (TextUtils.hasParameter(request, "host")) {
            condition.setHost(TextUtils.getParameter(request, "host", ""));
        }

        return condition;
    }
}
