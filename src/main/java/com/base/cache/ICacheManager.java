/*
 * Declares cache operations keyed either by a string or by an HTTP request, plus clearing the
 * whole cache and reloading its configuration.
 */
package com.base.cache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICacheManager {

    public void updateConfig();

    public void put(String key, Object value);

    /**
     * Values go in as Object but come back as String.
     */
    public String get(String key);

    public void put(HttpServletRequest request,Object value);

    public String get(HttpServletRequest request);

    public void remove(HttpServletRequest request);

    public void remove(String key);

    public boolean handleCacheRequest(HttpServletRequest request,HttpServletResponse response);

    public void clear();

}
