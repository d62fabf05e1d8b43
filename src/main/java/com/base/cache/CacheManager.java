/*
 * Caches JSON response text keyed by request, so a repeated request can be answered without
 * recomputing it. Callers use the shared instance from getInstance, store a result with put
 * (non-string values become JSON through Gson, with dates written as epoch milliseconds) and later
 * call handleCacheRequest, which writes the cached text out while it is still fresh. Freshness is
 * measured in whole seconds against sCacheExpireTime, which starts at 5 and becomes 3600 once
 * updateConfig runs; stale entries are dropped when read.
 */
package com.base.cache;

import com.base.utils.HttpUtils;
import com.base.utils.TextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheManager implements ICacheManager {

    /**
     * Expiry limit in seconds, shared by all instances because it is static; get compares it with
     * each entry's age in seconds.
     */
    private static long sCacheExpireTime=5;//缓存过期时间
    private static ICacheManager sInstance;
    private LruCache<String, CacheEntry> mMapCache=new LruCache<>(4096);

    public static synchronized ICacheManager getInstance(){
        if(sInstance==null){
            sInstance =new CacheManager();
        }
        return sInstance;
    }
   private static Gson sGson;

    public CacheManager() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateSerializer())
                .setDateFormat(DateFormat.LONG);
        sGson = builder.create();
    }

    public class CacheEntry{
         public long timestamp;
         public String content;
    }

    @Override
    public void updateConfig(){
        try {
            sCacheExpireTime=3600;
            if(sCacheExpireTime<0)
                sCacheExpireTime=0;
        }catch (Exception ignore){ignore.printStackTrace();}
    }

    public void put(String key, Object value){
         String v;
         if(value instanceof String) v=(String) value;
         else
             v=sGson.toJson(value);
         CacheEntry entry=new CacheEntry();
         entry.timestamp=System.currentTimeMillis();
         entry.content=v;
         mMapCache.put(key,entry);
        System.out.println("缓存----------------"+key+"->"+v);
    }

    public String get(String key){
        CacheEntry entry=mMapCache.get(key);
        if(entry==null) return null;
        // Age is truncated to whole seconds and compared with >, so with a 3600 limit an entry
        // aged 3600.9 s is still returned while one aged 3601 s is removed and reported as
        // missing.
        long age=(System.currentTimeMillis()-entry.timestamp)/1000;
        if(age>sCacheExpireTime){
            remove(key);
            return null;
        }
        return entry.content;
    }

    public void put(HttpServletRequest request,Object value){
        put(makeRequestKey(request),value);
    }

    public String get(HttpServletRequest request){
        String key=makeRequestKey(request);
        return get(key);
    }

    public void remove(HttpServletRequest request){
        String key=makeRequestKey(request);
        remove(key);
    }

    public void remove(String key){
        mMapCache.remove(key);
    }

    public boolean handleCacheRequest(HttpServletRequest request,HttpServletResponse response){
        // Reads through the shared singleton rather than this object; returns false when nothing
        // fresh is cached or the request carries a refreshCache parameter, leaving the caller to
        // build the response itself.
        String json = CacheManager.getInstance().get(request);
        String refreshCache=request.getParameter("refreshCache");
        if(!TextUtils.isEmpty(json)&& refreshCache==null) {
            HttpUtils.responseOutWithJson(response, json);
            return true;
        }else
            return false;
    }

    public void clear(){
        mMapCache.clear();
        System.gc();
    }

    /**
     * The key is the request URL without its query string plus "|name=value" per parameter in the
     * container's enumeration order, using only each parameter's first value; names containing
     * refreshCache are skipped so a forced refresh maps to the same entry, e.g.
     * /a?x=1&refreshCache=1 gives ".../a|x=1".
     */
    private String makeRequestKey(HttpServletRequest request){
        StringBuffer sb=request.getRequestURL();
        Enumeration<String> ps=request.getParameterNames();
        if(ps!=null)
        while (ps.hasMoreElements()){
            String p=ps.nextElement();
            if(p.contains("refreshCache")) continue;
            sb.append("|");
            sb.append(p+"="+request.getParameter(p));
        }
        return sb.toString();
    }

    public class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }
    }

}
