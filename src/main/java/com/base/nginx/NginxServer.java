/*
 * Holds the list of per-host server settings and turns them into nginx config files. saveToConfig
 * first builds one NginxMap entry per server, holding the host name and upstream scheme. It
 * renders the whole object through server.ftl into /http/servers.conf, then saves the map. Next it
 * writes, for each server, four block-list files and one connection-limit file named after its
 * server_name. Last it signals NginxTools that the config changed. ServerConfig instances are the
 * list elements, and each one's server_name doubles as its unique id.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumHttpDown;
import com.base.nginx.consts.EnumHttpUps;
import com.base.nginx.consts.EnumUpsBalance;
import com.base.nginx.consts.NginxTools;
import com.base.nginx.consts.NgxConst;
import com.base.utils.test.ISaveInterface;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * Instances are identified by the key from createKeyValue (NgxConst.NGX_SERVER) and labelled by
 * readConfigName.
 */
@AutoRegisterToCacheMap
public class NginxServer extends ISaveInterface<NginxServer> {

    /**
     * Settings for one virtual host: upstream address lists, scheme and balancing choices, four
     * optional block lists, a connection/QPS limit, SSL fields and CC fields.
     */
    public static class ServerConfig implements INginxListInterface {
        private List<String> https_ups;
        private List<String> http_ups;

        private EnumUpsBalance balance_type;
        private EnumHttpUps http_type_ups;
        private EnumHttpDown http_type_down;

        /**
         * Any of these four may be null; saveToConfig then writes empty content to that list's
         * file path instead of rendering its template.
         */
        private NginxBlockRefererList block_referer_list;
        private NginxBlockRedirectList block_redirect_list;
        private NginxBlockUrlList block_url_list;
        private NginxBlockAgentList block_agent_list;

        /**
         * A fresh ServerConfig starts with a default limit object because saveToConfig renders
         * this field without a null check.
         */
        private NginxQpsLimitConn qps_limit_conn = new NginxQpsLimitConn().createDefaultObject();

        private String ssl_key;
        private int ssl_session_cache_size = 20;
        private String server_name;
        private String server_port = "80";
        private boolean encode_path_enable = true;

        public int getSsl_session_cache_size() {
            return ssl_session_cache_size;
        }

        public void setSsl_session_cache_size(int ssl_session_cache_size) {
            this.ssl_session_cache_size = ssl_session_cache_size;
        }

        public boolean isEncode_path_enable() {
            return encode_path_enable;
        }

        public void setEncode_path_enable(boolean encode_path_enable) {
            this.encode_path_enable = encode_path_enable;
        }

        public EnumUpsBalance getBalance_type() {
            return balance_type;
        }

        public void setBalance_type(EnumUpsBalance balance_type) {
            this.balance_type = balance_type;
        }

        public String getServer_port() {
            return server_port;
        }

        public void setServer_port(String server_port) {
            this.server_port = server_port;
        }

        public EnumHttpDown getHttp_type_down() {
            return http_type_down;
        }

        public void setHttp_type_down(EnumHttpDown http_type_down) {
            this.http_type_down = http_type_down;
        }

        public EnumHttpUps getHttp_type_ups() {
            return http_type_ups;
        }

        public void setHttp_type_ups(EnumHttpUps http_type_ups) {
            this.http_type_ups = http_type_ups;
        }

        public List<String> getHttps_ups() {
            return https_ups;
        }
        public void setHttps_ups(List<String> https_ups) {
            this.https_ups = https_ups;
        }
        public List<String> getHttp_ups() {
            return http_ups;
        }
        public void setHttp_ups(List<String> http_ups) {
            this.http_ups = http_ups;
        }

        public String getServer_name() {
            return server_name;
        }

        public void setServer_name(String server_name) {
            this.server_name = server_name;
        }

        /**
         * CC settings default to disabled, with 10 for each count and time field and -1 for the
         * defend type; createTestObject enables them with defend type 1.
         */
        private boolean cc_enable = false;
        private Integer  cc_conn = 10;
        private Integer cc_inactive = 10;
        private Integer cc_time = 10;
        private Integer cc_defend_type = -1;

        public boolean isCc_enable() {
            return cc_enable;
        }

        public void setCc_enable(boolean cc_enable) {
            this.cc_enable = cc_enable;
        }

        public Integer getCc_conn() {
            return cc_conn;
        }

        public void setCc_conn(Integer cc_conn) {
            this.cc_conn = cc_conn;
        }

        public Integer getCc_inactive() {
            return cc_inactive;
        }

        public void setCc_inactive(Integer cc_inactive) {
            this.cc_inactive = cc_inactive;
        }

        public Integer getCc_time() {
            return cc_time;
        }

        public void setCc_time(Integer cc_time) {
            this.cc_time = cc_time;
        }

        public Integer getCc_defend_type() {
            return cc_defend_type;
        }

        public void setCc_defend_type(Integer cc_defend_type) {
            this.cc_defend_type = cc_defend_type;
        }

        public NginxBlockRedirectList getBlock_redirect_list() {
            return block_redirect_list;
        }

        public void setBlock_redirect_list(NginxBlockRedirectList block_redirect_list) {
            this.block_redirect_list = block_redirect_list;
        }

        public NginxBlockRefererList getBlock_referer_list() {
            return block_referer_list;
        }
        public void setBlock_referer_list(NginxBlockRefererList block_referer_list) {
            this.block_referer_list = block_referer_list;
        }
        public NginxBlockUrlList getBlock_url_list() {
            return block_url_list;
        }

        public void setBlock_url_list(NginxBlockUrlList block_url_list) {
            this.block_url_list = block_url_list;
        }

        public NginxBlockAgentList getBlock_agent_list() {
            return block_agent_list;
        }

        public void setBlock_agent_list(NginxBlockAgentList block_agent_list) {
            this.block_agent_list = block_agent_list;
        }

        public NginxQpsLimitConn getQps_limit_conn() {
            return qps_limit_conn;
        }

        public void setQps_limit_conn(NginxQpsLimitConn qps_limit_conn) {
            this.qps_limit_conn = qps_limit_conn;
        }

        public String getSsl_key() {
            return ssl_key;
        }

        public void setSsl_key(String ssl_key) {
            this.ssl_key = ssl_key;
        }

        /**
         * Returns server_name as the list id, so two entries with the same server_name share an id
         * and also target the same block and limit file paths in saveToConfig.
         */
        @Override
        public String readUniqueId() {
            return server_name;
        }
    }
    /**
     * Package-private so createTestObject and createDefaultObject can assign it directly. A null
     * list makes saveToConfig return before writing anything. An empty list still writes
     * servers.conf and the map, then notifies.
     */
    List<ServerConfig> servers = new ArrayList<>();


    public List<ServerConfig> getServers() {
        return servers;
    }

    public void setServers(List<ServerConfig> servers) {
        this.servers = servers;
    }

    /**
     * Writes every file first and calls notifyConfigChanged exactly once at the end, so the change
     * signal comes after the complete set of files for all servers.
     */
    @Override
    public void saveToConfig() {
        if(servers == null){
            return;
        }
        // One Http entry is added per server in list order, carrying server_name as host and the
        // upstream scheme enum as scheme.
        NginxMap map = new NginxMap();
        map.setMaps(new ArrayList<>());
        for (int i= 0;i<servers.size();i++) {
            ServerConfig serverConfig = servers.get(i);
            NginxMap.Http http = new NginxMap.Http();
            http.setHost(serverConfig.getServer_name());
            http.setScheme(serverConfig.getHttp_type_ups());
            map.getMaps().add(http);
        }
        // The template gets this whole NginxServer, not the map; the map is written separately by
        // map.saveToConfig afterwards.
        String config = NginxTools.getInstance().generateTemplateFromJson(this, "server.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/http/servers.conf", config);

        map.saveToConfig();

        // 保存
        List<ServerConfig> serverList = getServers();
        // getServers returns the same list already null-checked above, so servers.get(i) below is
        // the same element as serverList.get(i).
        if (!CollectionUtils.isEmpty(serverList)) {
            for (int i = 0; i < serverList.size(); i++) {
                // A null list still has its path written, with empty content, so each of the four
                // block files is written on every save whatever the setting.
                if (serverList.get(i).getBlock_agent_list() != null) {
                    String blockConfig = NginxTools.getInstance().generateTemplateFromJson(serverList.get(i).getBlock_agent_list(), "block_agent_list.ftl");

                    System.out.println(blockConfig);
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_agent_list.conf", servers.get(i).getServer_name()), blockConfig);
                } else{
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_agent_list.conf", servers.get(i).getServer_name()), "");
                }

                if(serverList.get(i).getBlock_url_list() != null) {
                    String blockConfig = NginxTools.getInstance().generateTemplateFromJson(serverList.get(i).getBlock_url_list(), "block_url_list.ftl");

                    System.out.println(blockConfig);
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_url_list.conf", servers.get(i).getServer_name()), blockConfig);
                } else{
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_url_list.conf", servers.get(i).getServer_name()), "");
                }

                if(serverList.get(i).getBlock_referer_list() != null) {
                    String blockConfig = NginxTools.getInstance().generateTemplateFromJson(serverList.get(i).getBlock_referer_list(), "block_referer_list.ftl");

                    System.out.println(blockConfig);
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_referer_list.conf", servers.get(i).getServer_name()), blockConfig);
                } else{
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_referer_list.conf", servers.get(i).getServer_name()), "");
                }

                if(serverList.get(i).getBlock_redirect_list() != null) {
                    String blockConfig = NginxTools.getInstance().generateTemplateFromJson(serverList.get(i).getBlock_redirect_list(), "block_redirect_list.ftl");

                    System.out.println(blockConfig);
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_redirect_list.conf", servers.get(i).getServer_name()), blockConfig);
                } else{
                    NginxTools.getInstance().saveNginxConfig(String.format("/block_server/%s_block_redirect_list.conf", servers.get(i).getServer_name()), "");
                }

                // Rendered with no null check, relying on the field's default object; unlike the
                // block lists there is no empty-content branch.
                String blockConfig = NginxTools.getInstance().generateTemplateFromJson(serverList.get(i).getQps_limit_conn(), "limit_conn.ftl");

                System.out.println(blockConfig);
                NginxTools.getInstance().saveNginxConfig(String.format("/qps_conn_server/%s_qps_limit_conn.conf", servers.get(i).getServer_name()), blockConfig);
            }
        }
        NginxTools.getInstance().notifyConfigChanged();
        enableFireWallPort();
    }

    private void enableFireWallPort(){

    }

    @Override
    public String createKeyValue() {
        return NgxConst.NGX_SERVER;
    }

    /**
     * Builds one sample server: the loop runs only for i = 0, so server_name is testhost0.example.
     * It uses HTTP upstreams, httphttps downstream, ip_hash balancing, CC enabled, test block
     * lists, and the same address in both upstream lists.
     */
    @Override
    public NginxServer createTestObject() {
        NginxServer server = new NginxServer();
        server.servers = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            ServerConfig config = new ServerConfig();
            // The outer class sets ServerConfig's private fields directly, which Java permits for
            // nested classes.
            config.http_type_ups = EnumHttpUps.http;
            config.http_type_down = EnumHttpDown.httphttps;

            config.cc_conn = 10;
            config.cc_enable = true;
            config.cc_inactive = 20;
            config.cc_time = 20;
            config.cc_defend_type = 1;
            config.setServer_port("80");

            config.server_name = "testhost" + i + ".example";
            config.http_ups = new ArrayList<>();
            config.https_ups = new ArrayList<>();
            config.balance_type = EnumUpsBalance.ip_hash;
            config.block_agent_list = new NginxBlockAgentList().createTestObject();
            config.block_url_list = new NginxBlockUrlList().createTestObject();
            config.block_referer_list = new NginxBlockRefererList().createTestObject();
            config.block_redirect_list = new NginxBlockRedirectList().createTestObject();
            config.http_ups.add("203.0.113.7:3985");
            config.https_ups.add("203.0.113.7:3985");

            server.servers.add(config);
        }
        return server;
    }

    @Override
    public String readConfigName() {
        return "主机域名配置";
    }

    /**
     * Default is an empty server list rather than null, so saveToConfig on it still writes
     * servers.conf and the map and sends the change notification.
     */
    @Override
    public NginxServer createDefaultObject() {
        NginxServer list = new NginxServer();
        list.servers = new ArrayList<>();
        return list;
    }
}
