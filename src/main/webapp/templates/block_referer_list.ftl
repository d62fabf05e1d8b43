# Referer <#if mode == 0>黑名单<#else>白名单</#if>
<#if mode == 0>
<#list blacks![] as b><#if b.enable>
if ($http_referer ~* "${b.url}") {
    return <#if b.rewrite?has_content>302 ${b.rewrite}<#else>403</#if>;
}
</#if></#list>
<#else>
<#assign ws = (whites![])?filter(w -> w.enable)>
<#if ws?has_content>
valid_referers<#list ws as w><#if w.referer_none?? && w.referer_none?string == "none"> none</#if> ${w.url}</#list>;
if ($invalid_referer) {
    return 403;
}
</#if>
</#if>
