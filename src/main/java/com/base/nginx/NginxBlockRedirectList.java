/*
 * Redirect rules for nginx, registered for the cache map under the key "ngx_block_redirect".
 * saveToConfig renders this object with block_redirect_list.ftl, prints it, writes
 * /block/block_redirect_list.conf and then announces the change, in that order so the announcement
 * follows the written file.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.entity.NginxBlockBean;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockRedirectList extends AbsNginxBlockList<NginxBlockRedirectList> {

    @Override
    public void saveToConfig() {
        String config = NginxTools.getInstance().generateTemplateFromJson(this, "block_redirect_list.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/block/block_redirect_list.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }


    @Override
    public String createKeyValue() {
        return "ngx_block_redirect";
    }

    @Override
    public String readConfigName() {
        return "转向管理";
    }

    /**
     * Sample: a single disabled black entry that pairs the url pattern "~*" with a rewrite target.
     * whites, enable and mode keep their inherited values.
     */
    @Override
    public NginxBlockRedirectList createTestObject() {
        NginxBlockRedirectList list = new NginxBlockRedirectList();
        {
            list.setBlacks(new ArrayList<>());
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.enable = false;
                bean.url = "~*";
                bean.rewrite = "http://hao123.com";
                list.blacks.add(bean);
            }

        }
        return list;
    }

    /**
     * Default state: an empty black list, disabled and mode 0, with no whites.
     */
    @Override
    public NginxBlockRedirectList createDefaultObject() {
        NginxBlockRedirectList list = new NginxBlockRedirectList();
        {
            list.blacks = new ArrayList<>();
            list.enable = false;
            list.mode = 0;
        }
        return list;
    }
}
