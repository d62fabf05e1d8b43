/*
 * Agent blacklist of nginx block rules, registered for the cache map through its annotation under
 * the key "ngx_block_agent". saveToConfig renders this object with the block_agent_list.ftl
 * template, prints the text, writes it to /block/block_agent_list.conf and only then announces the
 * change. Writing first means the announcement always follows the new file.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.entity.NginxBlockBean;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockAgentList extends AbsNginxBlockList<NginxBlockAgentList> {

    @Override
    public void saveToConfig() {
        String config = NginxTools.getInstance().generateTemplateFromJson(this, "block_agent_list.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/block/block_agent_list.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }


    @Override
    public String createKeyValue() {
        return "ngx_block_agent";
    }

    @Override
    public String readConfigName() {
        return "Agent黑名单";
    }

    /**
     * Sample data: one enabled black entry with an empty rewrite and one white entry with a
     * rewrite target, with mode 0. enable keeps its inherited value.
     */
    @Override
    public NginxBlockAgentList createTestObject() {
        NginxBlockAgentList list = new NginxBlockAgentList();

        {
            list.blacks = new ArrayList<>();
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.url = "black1";
                bean.rewrite = "";
                bean.enable = true;
                list.blacks.add(bean);
            }
        }
        {
            list.whites = new ArrayList<>();
            {
                NginxBlockBean bean = new NginxBlockBean();
                bean.url = "black1";
                bean.rewrite = "http://baidu3.com";
                list.whites.add(bean);
            }
        }

        list.mode = 0;

        return list;
    }

    /**
     * Default state: disabled, mode 0 and an empty black list. whites is not assigned here.
     */
    @Override
    public NginxBlockAgentList createDefaultObject() {
        NginxBlockAgentList list = new NginxBlockAgentList();
        list.blacks = new ArrayList<>();
        list.enable = false;
        list.mode = 0;
        return list;
    }
}
