# 拒绝缓存
<#list cache_refuse_rules![] as r>
location ${r.match_rule!} ${r.url_regular} {
    proxy_no_cache 1;
    proxy_cache_bypass 1;
<#if r.allow_origin!false>
    add_header Access-Control-Allow-Origin *;
</#if>
    add_header X-Cache $upstream_cache_status;
    proxy_set_header Host $host;
    proxy_pass $ups://$host$uri$is_args$args;
}
</#list>
