# QPS 限速
<#if enable>
limit_req zone=hive_req burst=${limit_burst} ${limit_nodelay};
</#if>
