# 域名连接数与带宽限制
<#if enable>
limit_conn hive_conn ${limit_conn};
limit_rate ${limit_rate}k;
</#if>
