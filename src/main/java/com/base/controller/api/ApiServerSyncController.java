/*
 * Pulls nginx configurations from the master node and stores them locally. The handler looks up
 * the master's address and key, calls the master's config list endpoint over HTTP and parses the
 * JSON reply. It then hands the decoded configs to the config service in one batch. Every failure
 * path returns code 500 rather than throwing, and the missing-master, empty-data and bad-reply
 * paths also add an error entry through the sync record service.
 */
package com.base.controller.api;

import com.alibaba.fastjson.JSONObject;
import com.base.controller.BaseController;
import com.base.entity.MasterServer;
import com.base.entity.NgxConfig;
import com.base.model.BaseResp;
import com.base.service.LocalServerService;
import com.base.service.MasterServerService;
import com.base.service.NgxConfigService;
import com.base.service.NgxHostService;
import com.base.service.ServerService;
import com.base.service.SyncRecordService;
import com.base.utils.GsonHelper;
import com.base.utils.HttpUtils;
import com.base.utils.TextUtils;
import com.base.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@CrossOrigin
@Controller
@RequestMapping("/ngx/sync/")
public class ApiServerSyncController extends BaseController {

    @Autowired
    protected ServerService mServerService;

    @Autowired
    protected LocalServerService mServerConfigService;


    @Autowired
    protected NgxHostService mNgxHostService;

    @Autowired
    protected NgxConfigService mNgxConfigService;

    @Autowired
    private MasterServerService mMasterServerService;

    @Autowired
    private SyncRecordService mSyncRecordService;

    /**
     * 拉取主节点上的配置，然后同步到本地
     */
    @ResponseBody
    @RequestMapping("/submit.do")
    public BaseResp submit(HttpServletRequest request, HttpServletResponse response) {
        ToolsUtils.setAllowAccessOrigin(response);
        // Starts as success and is overwritten on each failure branch, so callers read the outcome
        // from code and msg.
        BaseResp baseResp = new BaseResp(200, "success");

        try {

            List<String> configList = new ArrayList<>();
            String configStr = "";
            // A given value such as "a,b" yields the entries a and b; without the parameter, the
            // keys of the static config map are collected instead.
            if (TextUtils.hasParameter(request, "configs")) {
                configStr = TextUtils.getParameter(request, "configs", "");
                String[] configs = configStr.split(",");
                for (int i = 0; i < configs.length; i++) {
                    configList.add(configs[i]);
                }
            } else {
                NgxConfigService.sNgxConfigMap.keySet().forEach(s -> configList.add(s));
            }

            MasterServer masterServer = mMasterServerService.getMaster();
            if (masterServer == null) {
                baseResp.setCode(500);
                baseResp.setMsg("节点没有查到主节点信息");
                mSyncRecordService.addErrorRecord("节点没有查到主节点信息");
                return baseResp;
            }

            String urlFormat = "http://%s:%s/api/ngx/getConfigList.do?secretKey=%s&keys=%s";

            // The raw configs parameter is passed as keys, so with no parameter the query ends in
            // an empty keys value, as in keys= after the secret key.
            String targetUrl = String.format(urlFormat, masterServer.getMasterIp(), masterServer.getMasterPort(), masterServer.getMasterKey(), configStr);

            String result = HttpUtils.get(targetUrl);
            JSONObject jObj = JSONObject.parseObject(result);

            // The code field is unboxed for the comparison, so a reply without it throws and ends
            // in the catch block, while a null parse result takes the else branch.
            if (jObj != null && jObj.getInteger("code") == 200) {

                // The data field is turned back into a JSON string so the Gson helper can decode
                // it as a list of NgxConfig.
                List<NgxConfig> ngxConfigList = GsonHelper.getInstance().fromListJson(jObj.get("data").toString(), NgxConfig.class);

                if (ngxConfigList == null || CollectionUtils.isEmpty(ngxConfigList)) {
                    baseResp.setCode(500);
                    baseResp.setMsg("未拉取到配置信息");
                    mSyncRecordService.addErrorRecord("未拉取到配置信息");

                    return baseResp;
                }

                // Only reached with at least one config, so an empty reply never starts a batch
                // sync.
                mNgxConfigService.syncBatchOfList(ngxConfigList);
                baseResp.setCode(200);
                baseResp.setMsg("同步成功");

                return baseResp;
            } else {
                baseResp.setCode(500);
                baseResp.setMsg("请求主节点失败！");

                mSyncRecordService.addErrorRecord("请求主节点失败");

                return baseResp;
            }

        } catch (Exception e) {
            // HTTP and parse exceptions report their message as msg, and this path adds no sync
            // error record.
            baseResp.setCode(500);
            baseResp.setMsg(e.getMessage());

            return baseResp;
        }
    }
}
