# User-Agent <#if mode == 0>黑名单<#else>白名单</#if>
<#if mode == 0>
<#list blacks![] as b><#if b.enable>
if ($http_user_agent ~* "${b.url}") {
    return <#if b.rewrite?has_content>302 ${b.rewrite}<#else>403</#if>;
}
</#if></#list>
<#else>
<#assign ws = (whites![])?filter(w -> w.enable)>
<#if ws?has_content>
if ($http_user_agent !~* "<#list ws as w>(${w.url})<#sep>|</#sep></#list>") {
    return 403;
}
</#if>
</#if>
