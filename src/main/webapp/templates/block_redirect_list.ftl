# 转向
<#list blacks![] as b><#if b.enable>
rewrite "${b.url}" "${b.rewrite}" redirect;
</#if></#list>
