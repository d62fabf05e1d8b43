/*
 * Holds the disk cache locations and writes them all to one config file. Each ProxyCachePath pairs
 * a directory with size, inactivity and weight settings, an on/off switch and a use_temp_path
 * flag, and is identified by its uuid through readUniqueId. saveToConfig passes the object and
 * "cache_path_list.ftl" to NginxTools, prints the returned text, saves it as
 * /nginx/cache_path_list.conf, then calls notifyConfigChanged. createDefaultObject builds one path
 * under the directory from NgxConst.getNginxConfigPath(). createTestObject builds two weighted
 * sample paths.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumOnOff;
import com.base.nginx.consts.NginxTools;
import com.base.nginx.consts.NgxConst;
import com.base.utils.test.ISaveInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Function: 缓存路径
 *
 * 体现在配置文件$path.path
 */
@AutoRegisterToCacheMap
public class NginxCachePathList extends ISaveInterface<NginxCachePathList> {


    /**
     * Has no initializer, so a bare new instance holds null here until setProxy_cache_path or one
     * of the factory methods fills it.
     */
    private List<ProxyCachePath> proxy_cache_path;


    public static class ProxyCachePath implements INginxListInterface {

        private String uuid;


        /**
         * 磁盘路径
         */
        private String path;


        /**
         * Starts true, so a new path is switched on unless a caller sets it otherwise.
         */
        private boolean open = true;

        /**
         * 磁盘最大可用空间
         */
        private Integer max_size = 10;

        /**
         * 缓存未被访问多久后删除
         */
        private Integer inactive = 1000;


        /**
         * Defaults to 100; the test object uses 1 and 99 for its two paths instead.
         */
        private Integer weight =100;


        /**
         * 是否开启nginx的use_temp_path
         */
        private EnumOnOff use_temp_path = EnumOnOff.off;

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public EnumOnOff getUse_temp_path() {
            return use_temp_path;
        }

        public void setUse_temp_path(EnumOnOff use_temp_path) {
            this.use_temp_path = use_temp_path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Integer getMax_size() {
            return max_size;
        }

        public void setMax_size(Integer max_size) {
            this.max_size = max_size;
        }

        public Integer getInactive() {
            return inactive;
        }

        public void setInactive(Integer inactive) {
            this.inactive = inactive;
        }

        public Integer getWeight() {
            return weight;
        }

        public void setWeight(Integer weight) {
            this.weight = weight;
        }


        @Override
        public String readUniqueId() {
            return uuid;
        }
    }

    public List<ProxyCachePath> getProxy_cache_path() {
        return proxy_cache_path;
    }

    public void setProxy_cache_path(List<ProxyCachePath> proxy_cache_path) {
        this.proxy_cache_path = proxy_cache_path;
    }

    @Override
    public void saveToConfig() {
        String config = NginxTools.getInstance()
                .generateTemplateFromJson(this, "cache_path_list.ftl");
        System.out.println(config);
        // Saved before notifyConfigChanged, so the notice follows the written file.
        NginxTools.getInstance().saveNginxConfig("/nginx/cache_path_list.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }

    @Override
    public String createKeyValue() {
        return "ngx_cache_path_list";
    }




    @Override
    public NginxCachePathList createTestObject() {
        NginxCachePathList proxyCache = new NginxCachePathList();
        List<ProxyCachePath> pathList = new ArrayList<>();
        for (int i = 0; i < 2; ++i) {
            ProxyCachePath proxyCachePath = new ProxyCachePath();
            // Each pass differs by index: i = 0 gives directory disk0, max_size 10 and weight 1; i
            // = 1 gives disk1, max_size 11 and, through the override below, weight 99.
            proxyCachePath.setPath("/usr/local/etc/openresty/conf/disk" + i);
            proxyCachePath.setInactive(1);
            proxyCachePath.setMax_size(10 + i);
            proxyCachePath.setWeight(1);
            if (i == 1) {
                proxyCachePath.setWeight(99);
            }
            pathList.add(proxyCachePath);
        }
        proxyCache.setProxy_cache_path(pathList);
        return proxyCache;
    }

    @Override
    public String readConfigName() {
        return "缓存路径";
    }

    @Override
    public NginxCachePathList createDefaultObject() {
        NginxCachePathList pathList = new NginxCachePathList();
        pathList.proxy_cache_path = new ArrayList<>();
        ProxyCachePath path = new NginxCachePathList.ProxyCachePath();

        // Sets inactive to 100, below the field's own initializer of 1000, so the default object
        // and a bare new ProxyCachePath differ here.
        path.inactive = 100;
        path.open = true;
        path.use_temp_path = EnumOnOff.off;
        // The directory is the ngx_cache folder under whatever NgxConst.getNginxConfigPath()
        // returns at call time.
        path.path = NgxConst.getNginxConfigPath() + "/ngx_cache";
        path.weight = 100;
        path.max_size = 10;
        // The uuid is the current time in milliseconds followed by a random number from 0 to 999,
        // both as decimal text; for example, 123 and 45 give "12345".
        path.uuid = "" +  System.currentTimeMillis() + "" + new Random().nextInt(1000);
        pathList.proxy_cache_path.add(path);
        return pathList;
    }
}
