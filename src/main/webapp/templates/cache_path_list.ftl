<#assign levels = statics["com.base.nginx.consts.NgxConst"].getNginxCacheLevels()>
<#assign paths = (proxy_cache_path![])?filter(p -> p.open)>
# 缓存目录，按权重分配请求
<#list paths as p>
proxy_cache_path ${p.path} levels=${levels} keys_zone=hive_cache_${p?index}:10m inactive=${p.inactive}m max_size=${p.max_size}g use_temp_path=${p.use_temp_path};
</#list>
<#if paths?size == 0>
map $host $hive_cache_zone {
    default "";
}
<#elseif paths?size == 1>
map $host $hive_cache_zone {
    default hive_cache_0;
}
<#else>
<#assign total = 0>
<#list paths as p><#assign total = total + p.weight></#list>
split_clients "$host$uri" $hive_cache_zone {
<#list paths as p>
<#if p?has_next>
    ${(p.weight * 100 / total)?string("0.##")}% hive_cache_${p?index};
<#else>
    * hive_cache_${p?index};
</#if>
</#list>
}
</#if>
