<#assign cfg = statics["com.base.nginx.consts.NgxConst"].getNginxConfigPath()>
<#list servers![] as s>
# ${s.server_name}
upstream ${s.server_name} {
<#if s.balance_type?? && s.balance_type?string != "" && s.balance_type?string != "weight">
    ${s.balance_type};
</#if>
<#list (s.http_type_ups?? && s.http_type_ups?string == "https")?then(s.https_ups![], s.http_ups![]) as u>
    server ${u};
</#list>
}

server {
<#if !(s.http_type_down??) || s.http_type_down?string != "https">
    listen ${s.server_port};
</#if>
<#if s.http_type_down?? && s.http_type_down?string != "http">
    listen ${(s.http_type_down?string == "https")?then(s.server_port, "443")} ssl;
    ssl_certificate ${cfg}/ssl/${s.ssl_key!}.server.crt;
    ssl_certificate_key ${cfg}/ssl/${s.ssl_key!}.server.key;
    ssl_session_cache shared:ssl_${s.server_name}:${s.ssl_session_cache_size}m;
    ssl_session_timeout 5m;
</#if>
    server_name ${s.server_name};

    include ${cfg}/block_server/${s.server_name}_block_*.conf;
    include ${cfg}/qps_conn_server/${s.server_name}_qps_limit_conn.conf;
    include ${cfg}/block/*.conf;
    include ${cfg}/region/*.conf;
    include ${cfg}/qps/limit_req.conf;
    include ${cfg}/cache/*.conf;

    location / {
        proxy_set_header Host $host;
        proxy_set_header X-Real-IP $remote_addr;
        proxy_set_header X-Forwarded-For $proxy_add_x_forwarded_for;
        proxy_pass $ups://$host$uri$is_args$args;
    }
}

</#list>
