/*
 * Block list registered for the cache map under "ngx_block_url" and titled as an IP blacklist.
 * saveToConfig renders block_url_list.ftl, prints the text, writes it to
 * /block/block_url_list.conf and then announces the change, so the announcement follows the
 * written file.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.entity.NginxBlockBean;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockUrlList extends AbsNginxBlockList<NginxBlockUrlList> {
    @Override
    public void saveToConfig() {
        String config = NginxTools.getInstance().generateTemplateFromJson(this, "block_url_list.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/block/block_url_list.conf", config);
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

    /**
     * Sample: one enabled black address with an empty rewrite and one enabled white address
     * without a rewrite. The list itself is enabled with mode 0.
     */
    @Override
    public NginxBlockUrlList createTestObject() {
        NginxBlockUrlList list = new NginxBlockUrlList();
        {
            list.blacks = new ArrayList<>();
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.enable = true;
                bean.url = "127.0.0.2";
                bean.rewrite = "";
                list.blacks.add(bean);
            }
        }
        {
            list.whites = new ArrayList<>();
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.enable = true;
                bean.url = "120.0.1.2";
                list.whites.add(bean);
            }
        }

        list.enable = true;
        list.mode = 0;

        return list;
    }

    /**
     * Only enable=false and mode 0 are set here. Unlike the other defaults, no black list is
     * created, so blacks and whites keep whatever the base class gives them.
     */
    @Override
    public NginxBlockUrlList createDefaultObject() {
        NginxBlockUrlList list = new NginxBlockUrlList();

        list.enable = false;
        list.mode = 0;

        return list;
    }
}
