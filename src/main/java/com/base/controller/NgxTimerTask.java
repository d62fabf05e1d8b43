/*
 * Runs this node's periodic jobs: reporting liveness to the master, restarting OpenResty config
 * when it is down or invalid, pruning nginx and Tomcat logs, and collecting traffic statistics
 * from a local endpoint on port 2222. Per-domain statistics move in stages: domainStatusStatistic
 * samples every minute into sStatusRecord, then folds those samples into running averages in
 * sStatusRecordByHours, and recordStatusStatistics persists those averages every five minutes and
 * starts a new window. Both maps and currentCount are plain fields shared between these jobs.
 */
package com.base.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.entity.DomainStatus;
import com.base.entity.FileStatistics;
import com.base.entity.StatusStatistics;
import com.base.nginx.consts.NginxTools;
import com.base.service.FileStatisticsService;
import com.base.service.LocalServerService;
import com.base.service.MasterServerService;
import com.base.service.NgxConfigService;
import com.base.service.NgxHostService;
import com.base.service.ServerService;
import com.base.service.StatusStatisticsService;
import com.base.utils.GsonHelper;
import com.base.utils.HttpUtils;
import com.base.utils.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class NgxTimerTask {

    @Autowired
    protected ServerService mServerService;
    @Autowired
    protected LocalServerService mServerConfigService;
    @Autowired
    protected NgxHostService mNgxHostService;
    @Autowired
    protected NgxConfigService mNgxConfigService;
    @Autowired
    protected FileStatisticsService mFileStatisticsService;
    @Autowired
    protected StatusStatisticsService mStatusStatisticsService;

    @Autowired
    protected MasterServerService mMasterServerService;

    /**
     * Number of one-minute samples folded into sStatusRecordByHours since the last persist; it is
     * the weight n in the running mean and is reset to 0 by recordStatusStatistics.
     */
    private int currentCount = 0;

    private static int sLogTimeCount = 0;
    /**
     * Counted in calls of the one-minute job below; because the check runs before the increment,
     * the log command first runs on call 1442 and then every 1441 calls, about once a day.
     */
    private static int MAX_DELETE_LOG_TIME = 1440; // 24 小时
    /**
     * Maximum samples kept per domain list; older ones drop off the tail.
     */
    private static final int RECORD_MAX_COUNT_TIME = 5;

    /**
     * Domain to its latest samples, newest first; besides real host names it holds the key "全部汇总",
     * whose list calculationAll rebuilds each minute.
     */
    public static LinkedHashMap<String, LinkedList<DomainStatus>> sStatusRecord = new LinkedHashMap<>();
    /**
     * Domain to running averages for the current five-minute window, including the aggregate key;
     * emptied after each persist.
     */
    public static LinkedHashMap<String, DomainStatus> sStatusRecordByHours = new LinkedHashMap<>();

    //从服务器通知主服务器存活状态
    @Scheduled(cron = "0 */1 * * * ?")
    public void notifyMasterToAlive() {
        mMasterServerService.notifyMasterToAlive();
    }

    //定期清理nginx访问日志
    @Scheduled(cron = "0 */1 * * * ?")
    public void deleteNginxAccessLog() {
        if (sLogTimeCount > MAX_DELETE_LOG_TIME) {
            sLogTimeCount = 0;
            NginxTools.getInstance().execLogCommand(0);
        }
        sLogTimeCount++;
    }

    @Scheduled(cron = "0 */5 * * * ?")
    public void checkOpenrestyStatus() {
        // A dead OpenResty and a config check that throws both trigger refreshAllConfig, so one
        // run may refresh twice.
        if (!NginxTools.getInstance().checkOpenRestyAlive()) {
            mNgxConfigService.refreshAllConfig();
        }
        try {
            NginxTools.getInstance().checkNginxConfigIsLegel();
        }catch (Exception e){
            mNgxConfigService.refreshAllConfig();
        }
    }

    //凌晨清空nginx错误日志
    @Scheduled(cron = "0 0 0 * * ?")
    public void deleteLogFile() {
        NginxTools.getInstance().execEmptyFile("/usr/local/openresty/nginx/conf/logs/error.log");
    }

    //每天23点删除tomcat日志
    @Scheduled(cron = "0 0 23 * * ?")
    public void deleteJavaLogFile() {
        NginxTools.getInstance().execFileDeleteAll("/root/NgExpert/apache-tomcat-8.5.57/logs/");
    }

    //文件访问统计
    @Scheduled(cron = "0/60 * * * * ?")
    public void recordFileStatistics() {
        String json = HttpUtils.get("http://127.0.0.1:2222/get_rank");
        if (!TextUtils.isEmpty(json)) {
            List<FileStatistics> statistics = GsonHelper.getInstance().fromListJson(json, FileStatistics.class);
            if (statistics != null && statistics.size() > 0) {
                statistics.forEach(fileStatistics -> {
                    ////压制内网访问
                    if (TextUtils.isEmpty(fileStatistics.getHost()) || fileStatistics.getHost().contains("127.0.0.1") || TextUtils.isEmpty(fileStatistics.getPath()) || fileStatistics.getPath().endsWith("/"))
                        return;
                    mFileStatisticsService.addRecord(fileStatistics);
                });
            }
        }
    }

    //读取各域名的状态并按域名记录最近几次结果
    @Scheduled(cron = "0/60 * * * * ?")
    public void domainStatusStatistic() {
        try {
            String json = HttpUtils.get("http://127.0.0.1:2222/domain_status");
            Set<String> domainSets = mNgxHostService.getHostHashSet();
            JSONArray arr = JSONArray.parseArray(json);
            // One timestamp is shared by every sample of this run so calculationAll can group
            // samples across domains by time.
            Long time = System.currentTimeMillis();
            for (int i = 0; i < arr.size(); i++) {
                Iterator iter = ((JSONObject) arr.get(i)).entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String domain = entry.getKey().toString();
                    // Only keys found in the host set are recorded; a null set records nothing.
                    if (domainSets != null && domainSets.contains(domain)) {
                        DomainStatus status = GsonHelper.getInstance().fromJson(entry.getValue().toString(), DomainStatus.class);
                        status.setTime(time);
                        // Type 0 marks a real per-domain sample; calculationAll aggregates only
                        // these, so its own type-1 results are never counted again.
                        status.setType(0);
                        LinkedList<DomainStatus> ls = sStatusRecord.get(domain);
                        if (ls == null)
                            ls = new LinkedList<>();
                        // The newest sample goes first and the oldest drops once the list exceeds
                        // five, so a sixth sample evicts the one recorded five runs earlier.
                        ls.addFirst(status);
                        if (ls.size() > RECORD_MAX_COUNT_TIME) {
                            ls.removeLast();
                        }
                        sStatusRecord.put(domain, ls);
                    }
                }
            }

            // Order matters: the aggregate list is rebuilt first, then domains gone quiet are
            // pruned, and only the remaining lists are folded into the window averages.
            calculationAll();
            copyAndRemoveStatus();
            collectionStatusRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Scheduled(cron = "0 */5 * * * ?")
    public void recordStatusStatistics() {
        // Writes one row per domain, plus the aggregate key, from the window averages; code counts
        // are copied only when a status bean is present.
        sStatusRecordByHours.forEach((host, domainStatus) -> {
            StatusStatistics statusStatistics = new StatusStatistics();
            statusStatistics.setActive(domainStatus.getActive());
            statusStatistics.setFlow(domainStatus.getFlow());
            statusStatistics.setHit(domainStatus.getHit());
            statusStatistics.setHost(host);
            statusStatistics.setReqt(domainStatus.getReqt());
            statusStatistics.setMiss(domainStatus.getMiss());
            if (domainStatus.getStatus() != null) {
                statusStatistics.setStatus200(domainStatus.getStatus().getCode_200());
                statusStatistics.setStatus300(domainStatus.getStatus().getCode_300());
                statusStatistics.setStatus400(domainStatus.getStatus().getCode_400());
                statusStatistics.setStatus500(domainStatus.getStatus().getCode_500());
            }
            statusStatistics.setAddTime(new Date());
            mStatusStatisticsService.addRecord(statusStatistics);
        });

        // Clearing the map and zeroing currentCount together start the next window with fresh
        // averages.
        sStatusRecordByHours.clear();
        currentCount = 0;
    }

    //汇总各域名近期记录的平均值
    private void collectionStatusRecord() {
        // For each domain, miss, hit, reqt, flow and active are averaged over its up-to-five
        // samples, while status code counts are summed rather than averaged.
        sStatusRecord.forEach((domain, ls) -> {
            float miss = 0f;
            float flow = 0f;
            float hit = 0f;
            float reqt = 0f;
            float active = 0f;
            int status200 = 0;
            int status300 = 0;
            int status400 = 0;
            int status500 = 0;
            for (int j = 0; j < ls.size(); j++) {
                miss += ls.get(j).getMiss();
                hit += ls.get(j).getHit();
                reqt += ls.get(j).getReqt();
                flow += ls.get(j).getFlow();
                status200 += ls.get(j).getStatus().getCode_200();
                status300 += ls.get(j).getStatus().getCode_300();
                status400 += ls.get(j).getStatus().getCode_400();
                status500 += ls.get(j).getStatus().getCode_500();
                active += ls.get(j).getActive();
            }
            miss = miss / ls.size();
            reqt = reqt / ls.size();
            flow = flow / ls.size();
            hit = hit / ls.size();
            active = active / ls.size();

            DomainStatus domainStatus = sStatusRecordByHours.get(domain);
            if (domainStatus == null)
                domainStatus = new DomainStatus();
            // Incremental mean over the window: with a stored flow of 10 after two samples and a
            // new average of 16, the result is (10*2+16)/3 = 12. The weight currentCount is shared
            // by all domains and only advances after every domain is processed.
            domainStatus.setFlow((domainStatus.getFlow() * currentCount + flow) / (currentCount + 1.0f));
            domainStatus.setMiss((domainStatus.getMiss() * currentCount + miss) / (currentCount + 1.0f));
            domainStatus.setReqt((domainStatus.getReqt() * currentCount + reqt) / (currentCount + 1.0f));
            domainStatus.setActive((domainStatus.getActive() * currentCount + active) / (currentCount + 1.0f));
            domainStatus.setHit((domainStatus.getHit() * currentCount + hit) / (currentCount + 1.0f));
            // A new StatusBean is built each run, so the stored code counts come from this run's
            // sums rather than accumulating across the window.
            DomainStatus.StatusBean statusBeans = new DomainStatus.StatusBean();
            statusBeans.setCode_200(statusBeans.getCode_200() + status200);
            statusBeans.setCode_300(statusBeans.getCode_300() + status300);
            statusBeans.setCode_400(statusBeans.getCode_400() + status400);
            statusBeans.setCode_500(statusBeans.getCode_500() + status500);
            domainStatus.setStatus(statusBeans);
            sStatusRecordByHours.put(domain, domainStatus);
        });
        currentCount++;
    }

    /**
     * Keeps only domains whose newest sample is under five minutes old, rebuilding the map through
     * a copy so surviving entries keep their order.
     */
    private void copyAndRemoveStatus() {
        LinkedHashMap<String, LinkedList<DomainStatus>> statusRecord = new LinkedHashMap<>();
        Iterator<Map.Entry<String, LinkedList<DomainStatus>>> it = sStatusRecord.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LinkedList<DomainStatus>> item = it.next();
            if (item.getValue().getFirst().getTime() > System.currentTimeMillis() - 5 * 60 * 1000) {
                statusRecord.put(item.getKey(), item.getValue());
            }
        }
        sStatusRecord.clear();
        Iterator<Map.Entry<String, LinkedList<DomainStatus>>> it1 = statusRecord.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<String, LinkedList<DomainStatus>> item = it1.next();
            sStatusRecord.put(item.getKey(), item.getValue());
        }
    }

    /**
     * Groups every type-0 sample in sStatusRecord by timestamp and builds one cross-domain total
     * per timestamp, replacing the "全部汇总" entry; the list order follows HashMap key order, not
     * time.
     */
    public static LinkedList<DomainStatus> calculationAll() {
        Map<Long, List<DomainStatus>> maps = new HashMap<>();

        for (String key : sStatusRecord.keySet()) {
            LinkedList<DomainStatus> ls = sStatusRecord.get(key);
            for (DomainStatus status : ls) {
                if (status.getType() == 0) {
                    List<DomainStatus> tls = maps.get(status.getTime());
                    if (CollectionUtils.isEmpty(tls)) {
                        tls = new ArrayList<>();
                        maps.put(status.getTime(), tls);
                    }
                    tls.add(status);
                }
            }
        }

        LinkedList<DomainStatus> dsls = new LinkedList<>();
        for (Long time : maps.keySet()) {
            List<DomainStatus> statuses = maps.get(time);
            dsls.add(getAllDomainStatus(statuses));
        }

        sStatusRecord.put("全部汇总", dsls);

        return dsls;
    }

    //本次添加的type值默认为 1
    public static DomainStatus getAllDomainStatus(List<DomainStatus> statuses) {
        // A null list gives a bare DomainStatus without a StatusBean, while an empty list gives a
        // new entity with only a StatusBean set.
        if (statuses == null)
            return new DomainStatus();
        DomainStatus entity = new DomainStatus();
        entity.setStatus(new DomainStatus.StatusBean());

        if (CollectionUtils.isEmpty(statuses))
            return entity;

        entity.setTime(statuses.get(0).getTime());

        // Miss, active, flow and status codes are summed, with samples lacking a status bean
        // adding no codes; hit is summed in the loop but then overwritten with its mean, and reqt
        // becomes a mean by long division, so reqt values 3 and 4 give 3.
        long totalReqt = 0;
        float totalHit = 0;
        for (int i = 0; i < statuses.size(); i++) {
            entity.setMiss(entity.getMiss() + statuses.get(i).getMiss());
            entity.setActive(entity.getActive() + statuses.get(i).getActive());
            entity.setFlow(entity.getFlow() + statuses.get(i).getFlow());
            entity.setHit(entity.getHit() + statuses.get(i).getHit());
            totalReqt += statuses.get(i).getReqt();
            totalHit += statuses.get(i).getHit();
            if (statuses.get(i).getStatus() != null) {
                entity.getStatus().setCode_200(entity.getStatus().getCode_200() + statuses.get(i).getStatus().getCode_200());
                entity.getStatus().setCode_300(entity.getStatus().getCode_300() + statuses.get(i).getStatus().getCode_300());
                entity.getStatus().setCode_400(entity.getStatus().getCode_400() + statuses.get(i).getStatus().getCode_400());
                entity.getStatus().setCode_500(entity.getStatus().getCode_500() + statuses.get(i).getStatus().getCode_500());
            }
        }

        entity.setHit(totalHit / statuses.size());
        entity.setReqt(totalReqt / statuses.size());
        entity.setType(1);


        return entity;
    }


}
