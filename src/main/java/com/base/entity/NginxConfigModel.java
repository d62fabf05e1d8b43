/*
 * Models an nginx configuration as nested beans that Gson can fill from JSON: top-level
 * directives, an events block and an http block, which holds servers, which hold locations, which
 * hold conditional if blocks. Every directive value is a raw String, so numbers, sizes and on/off
 * switches are neither parsed nor checked here. Field names are snake_case to match the JSON keys
 * one for one; only if and return, which are Java keywords, are renamed and bound back with
 * SerializedName. Lists carry repeated directives or nested blocks in the order of the JSON
 * arrays.
 */
package com.base.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NginxConfigModel {
    /**
     * Holds the whole directive argument as one unsplit string, for example a path followed by a
     * log level.
     */
    private String error_log;
    /**
     * Null when the JSON has no events object, because Gson does not create empty nested beans for
     * missing keys.
     */
    private EventsBean events;
    /**
     * Root of the server tree; it is null if the JSON lacks an http object, so walking down to
     * servers needs a null check at each level.
     */
    private HttpBean http;
    private String pid;
    private String user;
    /**
     * Kept as text so that a non-numeric value fits as well as a count.
     */
    private String worker_processes;

    public String getError_log() {
        return error_log;
    }

    public void setError_log(String error_log) {
        this.error_log = error_log;
    }

    public EventsBean getEvents() {
        return events;
    }

    public void setEvents(EventsBean events) {
        this.events = events;
    }

    public HttpBean getHttp() {
        return http;
    }

    public void setHttp(HttpBean http) {
        this.http = http;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getWorker_processes() {
        return worker_processes;
    }

    public void setWorker_processes(String worker_processes) {
        this.worker_processes = worker_processes;
    }

    /**
     * Wraps the events block, which in this model carries only the connection setting.
     */
    public static class EventsBean {
        /**
         * A string like the other directives, so convert it before doing any arithmetic.
         */
        private String worker_connections;

        public String getWorker_connections() {
            return worker_connections;
        }

        public void setWorker_connections(String worker_connections) {
            this.worker_connections = worker_connections;
        }
    }

    /**
     * Wraps the http block: its own directives, its included files and its list of server blocks.
     */
    public static class HttpBean {
        private String access_log;
        private String default_type;
        private String gzip;
        private String keepalive_timeout;
        /**
         * The log format definition is stored as one string, with its name and all its parts, and
         * is not parsed.
         */
        private String log_format;
        private String sendfile;
        private String tcp_nopush;
        /**
         * Each entry is the argument of one include directive, and the list order follows the JSON
         * array.
         */
        private List<String> include;
        /**
         * One entry per server block; this is null rather than empty when the JSON has no server
         * key.
         */
        private List<ServerBean> server;

        public String getAccess_log() {
            return access_log;
        }

        public void setAccess_log(String access_log) {
            this.access_log = access_log;
        }

        public String getDefault_type() {
            return default_type;
        }

        public void setDefault_type(String default_type) {
            this.default_type = default_type;
        }

        public String getGzip() {
            return gzip;
        }

        public void setGzip(String gzip) {
            this.gzip = gzip;
        }

        public String getKeepalive_timeout() {
            return keepalive_timeout;
        }

        public void setKeepalive_timeout(String keepalive_timeout) {
            this.keepalive_timeout = keepalive_timeout;
        }

        public String getLog_format() {
            return log_format;
        }

        public void setLog_format(String log_format) {
            this.log_format = log_format;
        }

        public String getSendfile() {
            return sendfile;
        }

        public void setSendfile(String sendfile) {
            this.sendfile = sendfile;
        }

        public String getTcp_nopush() {
            return tcp_nopush;
        }

        public void setTcp_nopush(String tcp_nopush) {
            this.tcp_nopush = tcp_nopush;
        }

        /**
         * Returns the stored list itself, not a copy, so edits by the caller change this model.
         */
        public List<String> getInclude() {
            return include;
        }

        public void setInclude(List<String> include) {
            this.include = include;
        }

        /**
         * Returns the same live list as the field, so adding a ServerBean here adds it to the
         * model.
         */
        public List<ServerBean> getServer() {
            return server;
        }

        /**
         * Stores the given reference as it is; passing null leaves the model with no server list.
         */
        public void setServer(List<ServerBean> server) {
            this.server = server;
        }

        /**
         * One server block: its listen setting, names, TLS settings and its location blocks.
         */
        public static class ServerBean {
            private String access_log;
            private String charset;
            private String error_page;
            /**
             * Holds the listen argument verbatim, with the port and any flags together in one
             * string.
             */
            private String listen;
            private String server_name;
            /**
             * The certificate and key are path strings only; nothing here opens or checks the
             * files.
             */
            private String ssl_certificate;
            private String ssl_certificate_key;
            private String ssl_ciphers;
            /**
             * Switch values stay as text, so comparisons must match the exact string from the
             * JSON.
             */
            private String ssl_prefer_server_ciphers;
            private String ssl_session_cache;
            private String ssl_session_timeout;
            /**
             * Locations are kept and returned in JSON array order.
             */
            private List<LocationBean> location;

            public String getAccess_log() {
                return access_log;
            }

            public void setAccess_log(String access_log) {
                this.access_log = access_log;
            }

            public String getCharset() {
                return charset;
            }

            public void setCharset(String charset) {
                this.charset = charset;
            }

            public String getError_page() {
                return error_page;
            }

            public void setError_page(String error_page) {
                this.error_page = error_page;
            }

            public String getListen() {
                return listen;
            }

            public void setListen(String listen) {
                this.listen = listen;
            }

            public String getServer_name() {
                return server_name;
            }

            public void setServer_name(String server_name) {
                this.server_name = server_name;
            }

            public String getSsl_certificate() {
                return ssl_certificate;
            }

            public void setSsl_certificate(String ssl_certificate) {
                this.ssl_certificate = ssl_certificate;
            }

            public String getSsl_certificate_key() {
                return ssl_certificate_key;
            }

            public void setSsl_certificate_key(String ssl_certificate_key) {
                this.ssl_certificate_key = ssl_certificate_key;
            }

            public String getSsl_ciphers() {
                return ssl_ciphers;
            }

            public void setSsl_ciphers(String ssl_ciphers) {
                this.ssl_ciphers = ssl_ciphers;
            }

            public String getSsl_prefer_server_ciphers() {
                return ssl_prefer_server_ciphers;
            }

            public void setSsl_prefer_server_ciphers(String ssl_prefer_server_ciphers) {
                this.ssl_prefer_server_ciphers = ssl_prefer_server_ciphers;
            }

            public String getSsl_session_cache() {
                return ssl_session_cache;
            }

            public void setSsl_session_cache(String ssl_session_cache) {
                this.ssl_session_cache = ssl_session_cache;
            }

            public String getSsl_session_timeout() {
                return ssl_session_timeout;
            }

            public void setSsl_session_timeout(String ssl_session_timeout) {
                this.ssl_session_timeout = ssl_session_timeout;
            }

            /**
             * Returns the live list, so callers that change it change the server held here.
             */
            public List<LocationBean> getLocation() {
                return location;
            }

            public void setLocation(List<LocationBean> location) {
                this.location = location;
            }

            /**
             * One location block: its match string, its content sources and any if blocks nested
             * inside it.
             */
            public static class LocationBean {
                private String ext_params;
                private String index;
                /**
                 * The location's match argument, kept exactly as given in the JSON.
                 */
                private String location_name;
                /**
                 * The upstream target is kept as text; this model neither resolves nor validates
                 * it.
                 */
                private String proxy_pass;
                private String root;
                private String valid_referers;
                /**
                 * The JSON key is if, a reserved word in Java, so the field is named ifX and bound
                 * by SerializedName; changing the annotation stops these blocks from being read.
                 */
                @SerializedName("if")
                private List<IfBean> ifX;

                public String getExt_params() {
                    return ext_params;
                }

                public void setExt_params(String ext_params) {
                    this.ext_params = ext_params;
                }

                public String getIndex() {
                    return index;
                }

                public void setIndex(String index) {
                    this.index = index;
                }

                public String getLocation_name() {
                    return location_name;
                }

                public void setLocation_name(String location_name) {
                    this.location_name = location_name;
                }

                public String getProxy_pass() {
                    return proxy_pass;
                }

                public void setProxy_pass(String proxy_pass) {
                    this.proxy_pass = proxy_pass;
                }

                public String getRoot() {
                    return root;
                }

                public void setRoot(String root) {
                    this.root = root;
                }

                public String getValid_referers() {
                    return valid_referers;
                }

                public void setValid_referers(String valid_referers) {
                    this.valid_referers = valid_referers;
                }

                /**
                 * The accessors are named after the field, so they read as ifX even though the
                 * data lives under the if key.
                 */
                public List<IfBean> getIfX() {
                    return ifX;
                }

                public void setIfX(List<IfBean> ifX) {
                    this.ifX = ifX;
                }

                /**
                 * One if block inside a location; each field is one directive that may appear in
                 * its body, and any directive not present stays null.
                 */
                public static class IfBean {
                    private String access_log;
                    private String deny;
                    private String ext_params;
                    private String fastcgi_index;
                    private String fastcgi_param;
                    private String fastcgi_pass;
                    private String proxy_pass;
                    /**
                     * return is also a Java keyword, so this field is named returnX and
                     * SerializedName maps it back to the return key.
                     */
                    @SerializedName("return")
                    private String returnX;
                    /**
                     * Each entry is one add_header argument string, so several headers mean
                     * several entries in array order.
                     */
                    private List<String> add_header;
                    /**
                     * Include arguments for this if block, kept apart from the include list on
                     * HttpBean.
                     */
                    private List<String> include;

                    public String getAccess_log() {
                        return access_log;
                    }

                    public void setAccess_log(String access_log) {
                        this.access_log = access_log;
                    }

                    public String getDeny() {
                        return deny;
                    }

                    public void setDeny(String deny) {
                        this.deny = deny;
                    }

                    public String getExt_params() {
                        return ext_params;
                    }

                    public void setExt_params(String ext_params) {
                        this.ext_params = ext_params;
                    }

                    public String getFastcgi_index() {
                        return fastcgi_index;
                    }

                    public void setFastcgi_index(String fastcgi_index) {
                        this.fastcgi_index = fastcgi_index;
                    }

                    public String getFastcgi_param() {
                        return fastcgi_param;
                    }

                    public void setFastcgi_param(String fastcgi_param) {
                        this.fastcgi_param = fastcgi_param;
                    }

                    public String getFastcgi_pass() {
                        return fastcgi_pass;
                    }

                    public void setFastcgi_pass(String fastcgi_pass) {
                        this.fastcgi_pass = fastcgi_pass;
                    }

                    public String getProxy_pass() {
                        return proxy_pass;
                    }

                    public void setProxy_pass(String proxy_pass) {
                        this.proxy_pass = proxy_pass;
                    }

                    /**
                     * Reads the value stored under the return key as one unparsed string.
                     */
                    public String getReturnX() {
                        return returnX;
                    }

                    public void setReturnX(String returnX) {
                        this.returnX = returnX;
                    }

                    /**
                     * Returns the live list, so headers added to it become part of this if block.
                     */
                    public List<String> getAdd_header() {
                        return add_header;
                    }

                    public void setAdd_header(List<String> add_header) {
                        this.add_header = add_header;
                    }

                    public List<String> getInclude() {
                        return include;
                    }

                    /**
                     * Stores the reference it is given, so the caller's later edits to that list
                     * show through here.
                     */
                    public void setInclude(List<String> include) {
                        this.include = include;
                    }
                }
            }
        }
    }
}
