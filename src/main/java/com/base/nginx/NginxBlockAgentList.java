package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.entity.NginxBlockBean;
import com.base.nginx.consts.NginxTools;

import java.util.ArrayList;

@AutoRegisterToCacheMap
public class NginxBlockAgentList extends AbsNginxBlockList<NginxBlockAgentList> {

    @Override
    public void saveToConfig() {
        String xml = NginxTools.getInstance().generateTemplateFromJson(this, "block_agent_list.ftl");
        System.out.println(xml);
        NginxTools.getInstance().saveNginxConfig("/block/block_agent_list.conf", xml);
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

    @Override
    public NginxBlockAgentList createTestObject() {
        NginxBlockAgentList list = new NginxBlockAgentList();

        {
            list.blacks = new ArrayList<>();
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.url = "black1";
                NginxBlockBean1.rewrite = "";
                NginxBlockBean1.enable = true;
                list.blacks.add(NginxBlockBean1);
            }
        }
        {
            list.whites = new ArrayList<>();
            {
                NginxBlockBean NginxBlockBean1 = new NginxBlockBean();
                NginxBlockBean1.url = "black1";
                NginxBlockBean1.rewrite = "http://baidu3.com";
                list.whites.add(NginxBlockBean1);
            }
        }

        list.mode = 0;

        return list;
    }

    @Override
    public NginxBlockAgentList createDefaultObject() {
        NginxBlockAgentList list = new NginxBlockAgentList();
        list.blacks = new ArrayList<>();
        list.enable = false;
        list.mode = 0;
        return list;
    }
}
