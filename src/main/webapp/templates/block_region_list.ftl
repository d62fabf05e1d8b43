# 区域黑名单：按区域拦截需要 GeoIP 模块，这里只记录条目
<#list (blacks![]) + (list![]) as r>
# ${r.url!}
</#list>
