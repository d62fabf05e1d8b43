package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.entity.NginxBlockBean;
import com.base.nginx.consts.EnumRefererNone;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockRefererList extends AbsNginxBlockList<NginxBlockRefererList> {

    @Override
    public void saveToConfig() {
        String xml = NginxTools.getInstance().generateTemplateFromJson(this, "block_referer_list.ftl");
        System.out.println(xml);
        NginxTools.getInstance().saveNginxConfig("/block/block_referer_list.conf", xml);
        NginxTools.getInstance().notifyConfigChanged();
    }


    @Override
    public String createKeyValue() {
        return "ngx_block_referer";
    }

    @Override
    public String readConfigName() {
        return "Referer防盗链";
    }

    @Override
    public NginxBlockRefererList createTestObject() {
        NginxBlockRefererList list = new NginxBlockRefererList();

        {
            list.blacks = new ArrayList<>();
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.referer_none = EnumRefererNone.off;
                NginxBlockBean1.enable = false;
                NginxBlockBean1.url = "addbean1.com";
                NginxBlockBean1.rewrite = "http://www.baidu4.com";
                list.blacks.add(NginxBlockBean1);
            }
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.url = "black2";
                NginxBlockBean1.referer_none = EnumRefererNone.off;
                NginxBlockBean1.rewrite = "http://www.baidu5.com";
                list.blacks.add(NginxBlockBean1);
            }
        }
        {
            list.whites = new ArrayList<>();
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.url = "127.0.0.1";
                NginxBlockBean1.referer_none = EnumRefererNone.none;
                NginxBlockBean1.rewrite = "http://www.baidu6.com";
                list.whites.add(NginxBlockBean1);
            }

            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.url = "127.0.0.2";
                NginxBlockBean1.referer_none = EnumRefererNone.none;
                NginxBlockBean1.rewrite = "http://www.baidu7.com";
                list.whites.add(NginxBlockBean1);
            }
        }

        list.mode = 0;

        return list;
    }

    @Override
    public NginxBlockRefererList createDefaultObject() {
        NginxBlockRefererList list = new NginxBlockRefererList();
        list.blacks = new ArrayList<>();
        list.enable = false;
        list.mode = 0;
        return list;
    }
}
