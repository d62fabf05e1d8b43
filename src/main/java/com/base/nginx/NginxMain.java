/*
 * Holds the top-level server settings and writes two files from one object. saveToConfig renders
 * "nginx.ftl" into /nginx.conf and "server_log.ftl" into /server_log.conf, printing each one, then
 * calls notifyConfigChanged once after both saves. The fields are public and also have getters and
 * setters, so either route can change them. createDefaultObject relies only on the field
 * initializers.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumOnOff;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ISaveInterface;

/**
 * Function:main{}基础配置
 */
@AutoRegisterToCacheMap
public class NginxMain extends ISaveInterface<NginxMain> {


    /**
     * 是否开启gzip压缩
     */
    public EnumOnOff gzip = EnumOnOff.on;


    /**
     * 是否开启访问日志输出
     */
    public EnumOnOff access_log_switch = EnumOnOff.on;

    /**
     * Starts false; only createTestObject turns it on.
     */
    public boolean debug = false;


    /**
     * 请求头缓冲区大小
     */
    public int client_header_buffer_size =32;


    /**
     * 每个工作进程的最大连接数
     */
    public int worker_connections = 10240;

    public int keepalive_timeout = 60;

    public EnumOnOff getAccess_log_switch() {
        return access_log_switch;
    }

    public void setAccess_log_switch(EnumOnOff access_log_switch) {
        this.access_log_switch = access_log_switch;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getKeepalive_timeout() {
        return keepalive_timeout;
    }

    public void setKeepalive_timeout(int keepalive_timeout) {
        this.keepalive_timeout = keepalive_timeout;
    }

    public int getWorker_connections() {
        return worker_connections;
    }

    public void setWorker_connections(int worker_connections) {
        this.worker_connections = worker_connections;
    }

    public EnumOnOff getGzip() {
        return gzip;
    }

    public void setGzip(EnumOnOff gzip) {
        this.gzip = gzip;
    }

    public int getClient_header_buffer_size() {
        return client_header_buffer_size;
    }

    public void setClient_header_buffer_size(int client_header_buffer_size) {
        this.client_header_buffer_size = client_header_buffer_size;
    }


    @Override
    public  void saveToConfig() {
        String config = NginxTools.getInstance()
                .generateTemplateFromJson(this, "nginx.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/nginx.conf", config);
        // The same object goes through a second template into its own file, so both outputs come
        // from one set of values.
        String logConfig = NginxTools.getInstance()
                .generateTemplateFromJson(this, "server_log.ftl");
        System.out.println(logConfig);
        NginxTools.getInstance().saveNginxConfig("/server_log.conf", logConfig);
        // A single notice is sent after both writes, so nothing is signalled while only nginx.conf
        // has changed.
        NginxTools.getInstance().notifyConfigChanged();
    }

    @Override
    public String readConfigName() {
        return "系统设置";
    }

    @Override
    public String createKeyValue() {
        return "ngx_main";
    }


    @Override
    public NginxMain createTestObject() {
        // Differs from the default only in having debug on and gzip off; the buffer size of 32
        // equals the initializer.
        NginxMain nginx = new NginxMain();
        nginx.debug = true;
        nginx.gzip = EnumOnOff.off;
        nginx.client_header_buffer_size = 32;
        return nginx;
    }

    @Override
    public NginxMain createDefaultObject() {
        return new NginxMain();
    }
}
