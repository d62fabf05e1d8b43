package com.base.controller;

import com.base.entity.condition.BaseCondition;
import com.base.service.UserService;
import com.base.utils.TextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base for controllers, giving them the injected UserService and a helper that copies paging,
 * sorting, time-range and search parameters from a request onto a query condition object.
 */
public abstract class BaseController {

    @Autowired
    protected UserService mUserServiceImpl;

    protected UserService getUserService(){
        return mUserServiceImpl;
    }

    /**
     * Only parameters that are present are applied, except orderBy, which falls back to "id". Page
     * is 1-based: page=3 with pagesize=20 sets index 40 and offset 20, and a missing pagesize
     * reads as 0. startTime and endTime are epoch milliseconds. Any exception is printed and the
     * entity is returned with whatever was set before it.
     */
    public<T extends BaseCondition> T getConditionEntity(HttpServletRequest request, T entity){
        try {
            if (TextUtils.hasParameter(request, "page")) {
                int page = TextUtils.getParameter(request, "page", 0);
                int pagesize = TextUtils.getParameter(request, "pagesize", 0);
                entity.setcIndex((page - 1) * pagesize);
                entity.setcOffset(pagesize);
            }
            if (TextUtils.hasParameter(request, "desc")) {
                entity.setcDesc(TextUtils.getParameter(request, "desc", true));
            }
            if (TextUtils.hasParameter(request, "orderBy")) {
                entity.setcOrderBy(TextUtils.getParameter(request, "orderBy","id"));
            } else {
                entity.setcOrderBy("id");
            }

            if (TextUtils.hasParameter(request, "startTime")) {
                entity.setcStartTime(new Date(TextUtils.getParameter(request, "startTime", 0L)));
            }

            if (TextUtils.hasParameter(request, "endTime")) {
                entity.setcEndTime(new Date(TextUtils.getParameter(request, "endTime", 0L)));
            }

            if (TextUtils.hasParameter(request, "searchKey")) {
                entity.setcSearchKey(TextUtils.getParameter(request, "searchKey","",true));
            }
        }catch (Exception e){e.printStackTrace();}
        return entity;
    }

}
