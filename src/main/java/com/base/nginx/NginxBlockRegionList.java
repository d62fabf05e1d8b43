/*
 * Region blacklist for nginx, registered for the cache map under "ngx_block_region". saveToConfig
 * renders block_region_list.ftl, prints it, then writes it to the /region/ folder rather than
 * /block/ before announcing the change.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockRegionList extends AbsNginxBlockList<NginxBlockRegionList> {
    @Override
    public void saveToConfig() {
        String config = NginxTools.getInstance().generateTemplateFromJson(this, "block_region_list.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/region/block_region_list.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }


    @Override
    public String createKeyValue() {
        return "ngx_block_region";
    }

    @Override
    public String readConfigName() {
        return "区域黑名单";
    }

    /**
     * The sample fills the inherited list field instead of blacks or whites, and turns the rule
     * set on with mode 0.
     */
    @Override
    public NginxBlockRegionList createTestObject() {
        NginxBlockRegionList list = new NginxBlockRegionList();

        list.list =new ArrayList<>();

        list.enable = true;
        list.mode = 0;

        return list;
    }

    /**
     * Default state: disabled, mode 0 and an empty black list.
     */
    @Override
    public NginxBlockRegionList createDefaultObject() {
        NginxBlockRegionList list = new NginxBlockRegionList();
        list.blacks = new ArrayList<>();
        list.enable = false;
        list.mode = 0;
        return list;
    }
}
