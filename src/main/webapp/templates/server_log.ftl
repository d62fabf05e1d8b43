<#assign cfg = statics["com.base.nginx.consts.NgxConst"].getNginxConfigPath()>
# 统计用的访问日志：域名 状态码 发送字节 连接号 缓存状态 路径
log_format hive_stat '$host $status $bytes_sent $connection $upstream_cache_status $uri';
<#if access_log_switch?string == "on">
access_log ${cfg}/logs/access.log hive_stat;
<#else>
access_log off;
</#if>
