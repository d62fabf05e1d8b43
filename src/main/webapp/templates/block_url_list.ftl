# IP <#if mode == 0>黑名单<#else>白名单</#if>
<#if mode == 0>
<#list blacks![] as b><#if b.enable>
deny ${b.url};
</#if></#list>
<#else>
<#assign ws = (whites![])?filter(w -> w.enable)>
<#list ws as w>
allow ${w.url};
</#list>
<#if ws?has_content>
deny all;
</#if>
</#if>
