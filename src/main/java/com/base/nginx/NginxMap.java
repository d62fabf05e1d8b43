/*
 * Keeps a list of host-to-scheme entries and writes them to one map config file. saveToConfig
 * passes the object and "map.ftl" to NginxTools, prints the returned text, saves it as
 * /nginx/map.conf, and then calls notifyConfigChanged. The default object has no entries, and the
 * test object has two.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumHttpUps;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ISaveInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 映射关系
 *
 * map $scheme $ups
 *     {
 *          http 'http';
 *          https 'https';
 *     }
 */
@AutoRegisterToCacheMap
public class NginxMap extends ISaveInterface<NginxMap> {


    /**
     * An empty list from the start; createDefaultObject replaces it with another empty list.
     */
    private List<Http> maps = new ArrayList<>();



    /**
     * One entry pairing a host name with an EnumHttpUps scheme; its fields are public and also
     * have accessors.
     */
    public static class Http {

        public String host;

        public EnumHttpUps scheme;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public EnumHttpUps getScheme() {
            return scheme;
        }

        public void setScheme(EnumHttpUps scheme) {
            this.scheme = scheme;
        }
    }


    public List<Http> getMaps() {
        return maps;
    }

    public void setMaps(List<Http> maps) {
        this.maps = maps;
    }

    @Override
    public  void saveToConfig() {
        String config = NginxTools.getInstance()
                .generateTemplateFromJson(this, "map.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/nginx/map.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }

    @Override
    public String createKeyValue() {
        return  "ngx_map";
    }


    @Override
    public String readConfigName() {
        return "HTTP类型";
    }


    @Override
    public NginxMap createTestObject() {
        NginxMap nginx = new NginxMap();
        nginx.maps = new ArrayList<>();
        Http http = new Http();
        http.host = "www.baidu.com";
        http.scheme = EnumHttpUps.http;
        nginx.maps.add(http);
        // Reuses the variable for a second entry with the same host but the https scheme, so the
        // list holds that host twice, once per scheme.
        http = new Http();
        http.host = "www.baidu.com";
        http.scheme = EnumHttpUps.https;
        nginx.maps.add(http);
        return nginx;
    }

    @Override
    public NginxMap createDefaultObject() {
        NginxMap list = new NginxMap();
        list.maps = new ArrayList<>();
        return list;
    }
}
