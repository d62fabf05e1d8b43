/*
 * Stores a list of SSL certificate and key entries and writes each entry's key and certificate
 * text to its own file under /ssl, named by the entry's unique id. saveToConfig walks ssl_list,
 * builds each file path with sslFilePath, hands both contents to NginxTools and then signals a
 * configuration change.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ISaveInterface;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *ssl_certificate            ssl/ssl.ca.crt;
 *    ssl_certificate_key        ssl/ssl.ca.key;
 *    ssl_session_cache          shared:SSL:1m;
 *    ssl_session_timeout        5m;
 */
@AutoRegisterToCacheMap
public class NginxSSL extends ISaveInterface<NginxSSL> {

    List<SslBean> ssl_list = new ArrayList<>();

    public List<SslBean> getSsl_list() {
        return ssl_list;
    }

    public void setSsl_list(List<SslBean> ssl_list) {
        this.ssl_list = ssl_list;
    }

    /**
     * One certificate entry; readUniqueId returns uuid, which also names its files.
     */
    public static class SslBean implements INginxListInterface{


        private String uuid;
        private String ssl_name;
        private String ssl_certificate;
        private String ssl_certificate_key;
        private int ssl_session_cache_size = 10;

        public String getSsl_name() {
            return ssl_name;
        }

        public void setSsl_name(String ssl_name) {
            this.ssl_name = ssl_name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getSsl_session_cache_size() {
            return ssl_session_cache_size;
        }

        public void setSsl_session_cache_size(int ssl_session_cache_size) {
            this.ssl_session_cache_size = ssl_session_cache_size;
        }

        public String getSsl_certificate() {
            return ssl_certificate;
        }

        public void setSsl_certificate(String ssl_certificate) {
            this.ssl_certificate = ssl_certificate;
        }

        public String getSsl_certificate_key() {
            return ssl_certificate_key;
        }

        public void setSsl_certificate_key(String ssl_certificate_key) {
            this.ssl_certificate_key = ssl_certificate_key;
        }

        @Override
        public String readUniqueId() {
            return uuid;
        }
    }


    /**
     * Builds "/ssl/<id><suffix>" after checking that the normalized path stays strictly inside
     * /ssl, e.g. id "a1" gives "/ssl/a1.server.key", while "../etc" normalizes to
     * "/etc.server.key" and throws. The returned string uses the raw id, not the normalized path.
     */
    private static String sslFilePath(String uniqueId, String suffix) {
        Path base = Paths.get("/ssl");
        Path file = base.resolve(uniqueId + suffix).normalize();
        if (!file.startsWith(base) || file.equals(base)) {
            throw new IllegalArgumentException("invalid ssl id: " + uniqueId);
        }
        return String.format("/ssl/%s%s", uniqueId, suffix);
    }

    @Override
    public void saveToConfig() {
        // An empty list writes nothing and sends no notification; an invalid id throws partway
        // through, leaving earlier entries already written.
        for (int i = 0; i < ssl_list.size(); ++i){
            // Both paths are validated before either file is saved, so an invalid id writes
            // neither of its two files.
            String keyPath = sslFilePath(ssl_list.get(i).readUniqueId(), ".server.key");
            String crtPath = sslFilePath(ssl_list.get(i).readUniqueId(), ".server.crt");
            NginxTools.getInstance()
                    .saveNginxConfig(keyPath,
                            ssl_list.get(i).ssl_certificate_key);
            NginxTools.getInstance()
                    .saveNginxConfig(crtPath,
                            ssl_list.get(i).ssl_certificate);
            // Called once per entry, after both of that entry's files are saved.
            NginxTools.getInstance().notifyConfigChanged();

        }
    }

    @Override
    public String readConfigName() {
        return "SSL配置";
    }

    @Override
    public String createKeyValue() {
        return "ngx_ssl";
    }

    @Override
    public NginxSSL createTestObject() {
        return null;
    }

    @Override
    public NginxSSL createDefaultObject() {
        // Default state is an empty certificate list.
        NginxSSL list = new NginxSSL();
        list.ssl_list = new ArrayList<>();
        return list;
    }
}
