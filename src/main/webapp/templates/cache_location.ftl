# 缓存规则
<#list cache_rules![] as r>
location ${r.match_rule!} ${r.url_regular} {
    proxy_cache $hive_cache_zone;
<#if r.slice_range>
    slice 1m;
    proxy_cache_key $host$uri$is_args$args$slice_range;
    proxy_set_header Range $slice_range;
    proxy_cache_valid 200 206 302 ${r.proxy_cache_valid_time!1}${r.proxy_cache_valid_unit!"h"};
<#else>
    proxy_cache_key $host$uri$is_args$args;
    proxy_cache_valid 200 302 ${r.proxy_cache_valid_time!1}${r.proxy_cache_valid_unit!"h"};
</#if>
<#if r.allow_origin!false>
    add_header Access-Control-Allow-Origin *;
</#if>
    add_header X-Cache $upstream_cache_status;
    proxy_set_header Host $host;
    proxy_pass $ups://$host$uri$is_args$args;
}
</#list>
