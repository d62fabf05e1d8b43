/*
 * Serves nginx configuration records over HTTP so that another node can pull them. A request is
 * admitted when its secretKey parameter passes the master-key check, or failing that when the
 * caller passes the admin filter. It then collects NgxConfig rows from NgxConfigService, either
 * for each listed key or from getNgxMyConfigList. The rows go back in a BaseResp with code 200 and
 * message "success".
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.NgxConfig;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.service.LocalServerService;
import com.base.service.NgxConfigService;
import com.base.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 主节点向从节点提供nginx配置
 */
@Controller
@RequestMapping("/api/ngx")
public class ApiNgxConfigController extends BaseController {
    @Autowired
    protected LocalServerService mServerConfigService;
    @Autowired
    protected NgxConfigService mNgxConfigService;

    /**
     * @param secretKey 主节点的 masterKey（或管理员登录）
     * @param keys 逗号分隔的配置 key，为空时返回全部
     */
    @ResponseBody
    @RequestMapping("/getConfigList.do")
    public BaseResp getConfigList(HttpServletRequest request, HttpServletResponse response) {
        // The admin filter is consulted only when the master-key check fails. If both fail, the
        // method returns null and builds no BaseResp.
        if (!AuthFilterHelper.checkMasterKey(mServerConfigService, TextUtils.getParameter(request, "secretKey", ""))
                && !AuthFilterHelper.filterAdmin(mUserServiceImpl, request, response)) return null;

        String keys = TextUtils.getParameter(request, "keys", "");
        List<NgxConfig> list = new ArrayList<>();
        // An absent or empty keys parameter takes the getNgxMyConfigList branch instead of the
        // per-key lookups.
        if (TextUtils.isEmpty(keys)) {
            list.addAll(mNgxConfigService.getNgxMyConfigList());
        } else {
            // Each comma-separated key is looked up on its own and the rows are appended in the
            // order given. A key listed twice adds its rows twice, and "a,,b" also queries an
            // empty key between the two.
            for (String key : keys.split(",")) {
                list.addAll(mNgxConfigService.getNgxConfigList(key));
            }
        }
        BaseResp baseResp = new BaseResp(HttpStatus.OK.value(), "success");
        baseResp.setData(list);
        return baseResp;
    }
}
