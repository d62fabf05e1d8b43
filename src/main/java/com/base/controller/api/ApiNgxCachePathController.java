/*
 * Exposes admin endpoints under /ngx/cache_path/ that add, batch-add, reorder and delete proxy
 * cache path entries through NgxCachePathService, each followed by an nginx configuration check.
 * It also has a delete_path endpoint that removes files from disk. Most handlers follow the same
 * pattern: admin check, a default 200 response, and code 500 with the exception message on
 * failure. delete_path differs in four ways: it sets the allow-origin header first, it also admits
 * callers holding the master key, it checks each path against mForbidFolder before NginxTools
 * deletes it, and, when sync=1, it records each deletion through SyncRecordService.
 */
package com.base.controller.api;

import com.base.controller.BaseController;
import com.base.entity.EncodeData;
import com.base.filter.AuthFilterHelper;
import com.base.model.BaseResp;
import com.base.nginx.NginxCachePathList;
import com.base.nginx.consts.NginxTools;
import com.base.service.LocalServerService;
import com.base.service.NgxCachePathService;
import com.base.service.ServerService;
import com.base.service.SyncRecordService;
import com.base.utils.GsonHelper;
import com.base.utils.TextUtils;
import com.base.utils.ToolsUtils;
import com.google.gson.Gson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ngx/cache_path/")
public class ApiNgxCachePathController extends BaseController{
	@Autowired
	protected ServerService mServerService;

	@Autowired
	protected LocalServerService mServerConfigService;

	@Autowired
	protected NgxCachePathService mNgxCachePathService;

	/**
	 * Receives one delete record per removed path, but only when delete_path is called with
	 * sync=1.
	 */
	@Autowired
	private SyncRecordService mSyncRecordService;

	/**
	 * Entries that checkPathLegal compares against; a requested path is refused when it appears as
	 * a substring of any entry here.
	 */
	private String[] mForbidFolder = new String[]{"/","","/bin/","/boot/","/dev/","/root/","/root/NgExpert","/home/","/etc/","/mnt/","/run/","/sbin/"};

	/**
	 * 添加or编辑cache path场景
	 * @param data
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/update.do")
	public BaseResp update(@RequestBody EncodeData data,HttpServletRequest request,HttpServletResponse response) {
		if(!AuthFilterHelper.filterAdmin(mUserServiceImpl,mServerConfigService,request,response)) {
			return null;
		}
		BaseResp baseResp = new BaseResp(200, "success");
		try {
			// The decoded body is parsed as a single ProxyCachePath. A JSON error surfaces as a
			// RuntimeException and becomes a 500 response.
			NginxCachePathList.ProxyCachePath cachePath = new Gson().fromJson(data.getDecodeData(), NginxCachePathList.ProxyCachePath.class);
			mNgxCachePathService.updateNgxCachePath(cachePath);
			NginxTools.getInstance().checkNginxConfigIsLegel();
		}catch (RuntimeException e){
			baseResp.setCode(500);
			baseResp.setMsg(e.getMessage());
		}
		return baseResp;
	}

	@ResponseBody
	@RequestMapping("/updateBatch.do")
	public BaseResp updateBatch(@RequestBody EncodeData data,HttpServletRequest request,HttpServletResponse response) {
		if(!AuthFilterHelper.filterAdmin(mUserServiceImpl,mServerConfigService,request,response)) {
			return null;
		}
		BaseResp baseResp = new BaseResp(200, "success");
		try {
			// The decoded body must be a JSON array of ProxyCachePath objects. The whole list goes
			// to the service in one call, and the config is checked once afterwards rather than
			// per entry.
			List<NginxCachePathList.ProxyCachePath> cachePaths = GsonHelper.getInstance().fromListJson(data.getDecodeData(), NginxCachePathList.ProxyCachePath.class);
			mNgxCachePathService.addBatchNgxCachePath(cachePaths);
			NginxTools.getInstance().checkNginxConfigIsLegel();
		}catch (RuntimeException e){
			baseResp.setCode(500);
			baseResp.setMsg(e.getMessage());
		}
		return baseResp;
	}

	/**
	 * 删除文件
	 * */
	@ResponseBody
	@RequestMapping("/delete_path.do")
	public BaseResp deletePath(@RequestBody EncodeData data, HttpServletRequest request, HttpServletResponse response) {
		// Runs before the auth check, so it applies to rejected calls as well.
		ToolsUtils.setAllowAccessOrigin(response);
		// The request proceeds when either the admin filter accepts it or data.key matches the
		// master key. Null is returned only when both checks fail.
		if (!AuthFilterHelper.filterAdmin(mUserServiceImpl, mServerConfigService, request, response) && !AuthFilterHelper.checkMasterKey(mServerConfigService, data.key)) {
			return null;
		}
		BaseResp baseResp = new BaseResp(200, "success");
		// sync defaults to 0, and only the value 1 turns on deletion records.
		int sync = 0;
		if (TextUtils.hasParameter(request, "sync")) {
			sync = TextUtils.getParameter(request, "sync", 0);
		}
		try {
			List<String> cachePaths = GsonHelper.getInstance().fromListJson(data.getDecodeData(), String.class);
			// Paths are handled one at a time: each is checked, deleted and optionally recorded
			// before the next. A forbidden path or a failed delete therefore stops the loop after
			// the earlier paths were already removed and recorded.
			for (int i = 0; i < cachePaths.size(); i++) {
				checkPathLegal(cachePaths.get(i));
				NginxTools.getInstance().execFileDeleteAll(cachePaths.get(i));
				if (sync == 1) {
					mSyncRecordService.addDeleteCacheRecord(cachePaths.get(i));
				}
			}
		}catch (Exception e){
			baseResp.setCode(500);
			baseResp.setMsg(e.getMessage());
		}
		return baseResp;
	}

	/**
	 * Throws on the first mForbidFolder entry that contains path as a substring. For example,
	 * "/etc/" matches the "/etc/" entry and throws with a message naming it, while "/data/cache/"
	 * is contained in no entry and passes.
	 */
	private void checkPathLegal(String path) throws Exception{
		for (int i = 0; i < mForbidFolder.length; i++) {
			if (mForbidFolder[i].contains(path)) {
				throw new Exception("路径"+mForbidFolder[i]+"不能被删除");
			}
		}
	}

	/**
	 * 修改cache path执行顺序
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/order.do")
	public BaseResp order(HttpServletRequest request,HttpServletResponse response) {
		if(!AuthFilterHelper.filterAdmin(mUserServiceImpl,mServerConfigService,request,response)) {
			return null;
		}
		BaseResp baseResp = new BaseResp(200, "success");
		String uuid = "";
		int opt = 0;
		if (TextUtils.hasParameter(request, "uuid")) {
			uuid = TextUtils.getParameter(request, "uuid", "");
		}

		if (TextUtils.hasParameter(request, "opt")) {
			// opt keeps 0 if the parameter is missing and is forwarded to the service unchanged.
			opt = TextUtils.getParameter(request, "opt", 0);
		}

		// Empty uuid is rejected before the service is touched.
		if (StringUtils.isEmpty(uuid)) {
			baseResp.setCode(500);
			baseResp.setMsg("uuid不能为空！");
			return baseResp;
		}

		try {
			mNgxCachePathService.orderCache(uuid, opt);
			NginxTools.getInstance().checkNginxConfigIsLegel();
		}catch (RuntimeException e){
			baseResp.setCode(500);
			baseResp.setMsg(e.getMessage());
		}
		return baseResp;
	}

	/**
	 * 删除cache path场景
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/delete.do")
	public BaseResp delete(HttpServletRequest request,HttpServletResponse response) {
		if(!AuthFilterHelper.filterAdmin(mUserServiceImpl,mServerConfigService,request,response)) {
			return null;
		}
		BaseResp baseResp = new BaseResp(200, "success");
		String uuid = "";
		if (TextUtils.hasParameter(request, "uuid")) {
			uuid = TextUtils.getParameter(request, "uuid", "");
		}

		if (StringUtils.isEmpty(uuid)) {
			baseResp.setCode(500);
			baseResp.setMsg("uuid不能为空！");
			return baseResp;
		}
		try {
			// Removes the entry by uuid, then re-checks the config; either failing as a
			// RuntimeException yields code 500.
			mNgxCachePathService.deleteNgxCachePath(uuid);
			NginxTools.getInstance().checkNginxConfigIsLegel();
		}catch (RuntimeException e){
			baseResp.setCode(500);
			baseResp.setMsg(e.getMessage());
		}
		return baseResp;
	}
}
