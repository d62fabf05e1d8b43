# QPS 限速区域
<#if enable>
limit_req_zone $binary_remote_addr zone=hive_req:${limit_size}m rate=${limit_rate}${limit_rate_unit};
</#if>
