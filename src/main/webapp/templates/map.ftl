# 各域名回源使用的协议
map $host $ups {
    default http;
<#list maps![] as m>
    ${m.host} ${m.scheme!"http"};
</#list>
}
