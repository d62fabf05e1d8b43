<#assign cfg = statics["com.base.nginx.consts.NgxConst"].getNginxConfigPath()>
# HiveNginx 生成，请勿手工修改
user root;
worker_processes auto;
pid ${cfg}/logs/nginx.pid;
error_log ${cfg}/logs/error.log <#if debug>info<#else>error</#if>;

events {
    worker_connections ${worker_connections};
}

http {
    default_type application/octet-stream;
    sendfile on;
    gzip ${gzip};
    keepalive_timeout ${keepalive_timeout};
    client_header_buffer_size ${client_header_buffer_size}k;
    server_names_hash_bucket_size 128;
    client_body_temp_path ${cfg}/temp/client_body;
    proxy_temp_path ${cfg}/temp/proxy;
    limit_conn_zone $server_name zone=hive_conn:10m;

    include ${cfg}/server_log.conf;
    include ${cfg}/nginx/*.conf;
    include ${cfg}/qps/limit_req_zone.conf;
    include ${cfg}/http/*.conf;
}
