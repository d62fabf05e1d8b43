package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.entity.NginxBlockBean;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockUrlList extends AbsNginxBlockList<NginxBlockUrlList> {
    @Override
    public void saveToConfig() {
        String xml = NginxTools.getInstance().generateTemplateFromJson(this, "block_url_list.ftl");
        System.out.println(xml);
        NginxTools.getInstance().saveNginxConfig("/block/block_url_list.conf", xml);
        NginxTools.getInstance().notifyConfigChanged();
    }


    @Override
    public String createKeyValue() {
        return "ngx_block_url";
    }

    @Override
    public String readConfigName() {
        return "IP黑名单";
    }

    @Override
    public NginxBlockUrlList createTestObject() {
        NginxBlockUrlList list = new NginxBlockUrlList();
        {
            list.blacks = new ArrayList<>();
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.enable = true;
                NginxBlockBean1.url = "127.0.0.2";
                NginxBlockBean1.rewrite = "";
                list.blacks.add(NginxBlockBean1);
            }
        }
        {
            list.whites = new ArrayList<>();
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.enable = true;
                NginxBlockBean1.url = "120.0.1.2";
                list.whites.add(NginxBlockBean1);
            }
        }

        list.enable = true;
        list.mode = 0;

        return list;
    }

    @Override
    public NginxBlockUrlList createDefaultObject() {
        NginxBlockUrlList list = new NginxBlockUrlList();

        list.enable = false;
        list.mode = 0;

        return list;
    }
}
