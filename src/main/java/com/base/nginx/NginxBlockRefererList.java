/*
 * Referer anti-hotlinking rules for nginx, registered for the cache map under "ngx_block_referer".
 * saveToConfig renders the object with block_referer_list.ftl, prints the result, writes
 * /block/block_referer_list.conf and then announces the change, so the write always comes first.
 * Unlike the other lists, each entry also carries a referer_none setting from EnumRefererNone.
 */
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
        String config = NginxTools.getInstance().generateTemplateFromJson(this, "block_referer_list.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/block/block_referer_list.conf", config);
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

    /**
     * Sample: two black domain entries, both with referer_none off and each with its own rewrite
     * target, and two white address entries with referer_none none. mode is 0 and enable is left
     * unchanged.
     */
    @Override
    public NginxBlockRefererList createTestObject() {
        NginxBlockRefererList list = new NginxBlockRefererList();

        {
            list.blacks = new ArrayList<>();
            {
                NginxBlockBean bean = new NginxBlockBean();
                // The first black entry is explicitly disabled. The second never sets enable and
                // so keeps the bean's default.
                bean.referer_none = EnumRefererNone.off;
                bean.enable = false;
                bean.url = "addbean1.com";
                bean.rewrite = "http://www.baidu4.com";
                list.blacks.add(bean);
            }
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.url = "black2";
                bean.referer_none = EnumRefererNone.off;
                bean.rewrite = "http://www.baidu5.com";
                list.blacks.add(bean);
            }
        }
        {
            list.whites = new ArrayList<>();
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.url = "127.0.0.1";
                bean.referer_none = EnumRefererNone.none;
                bean.rewrite = "http://www.baidu6.com";
                list.whites.add(bean);
            }

            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.url = "127.0.0.2";
                bean.referer_none = EnumRefererNone.none;
                bean.rewrite = "http://www.baidu7.com";
                list.whites.add(bean);
            }
        }

        list.mode = 0;

        return list;
    }

    /**
     * Default state: disabled, mode 0 and an empty black list. No white list is created.
     */
    @Override
    public NginxBlockRefererList createDefaultObject() {
        NginxBlockRefererList list = new NginxBlockRefererList();
        list.blacks = new ArrayList<>();
        list.enable = false;
        list.mode = 0;
        return list;
    }
}
