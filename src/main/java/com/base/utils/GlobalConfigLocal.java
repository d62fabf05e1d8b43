/*
 * Stores configuration values as files named by key in the folder above the FileUtils base path,
 * reading them as text or parsing them as JSON through GsonHelper, and writing them as formatted
 * JSON. Writes and deletes call updatePath first, while reads use the path held since construction
 * or the last update.
 */
package com.base.utils;

import java.io.File;
import java.util.List;

/**
 *
 * 存储本地Nginx配置信息等
 *
 */
public class GlobalConfigLocal {
	private String basePath = FileUtils.getBasePath(); // 相对路径
	private static GlobalConfigLocal sInstance;
	private String configBasePath = FileUtils.getBasePath() + "/../"; // config 文件夹的位置

	public GlobalConfigLocal() {
	}

	public static GlobalConfigLocal getInstance() {
		synchronized (GlobalConfigLocal.class) {
			if (sInstance == null) {
				synchronized (GlobalConfigLocal.class) {
					if (sInstance == null) {
						sInstance = new GlobalConfigLocal();
					}
				}
			}
		}
		return sInstance;
	}

	public void updatePath() {
		basePath = FileUtils.getBasePath();
		configBasePath = FileUtils.getBasePath() + "/../";
	}

	public String get(String key) {
		// The key is appended unchanged, so a key like nginx.json resolves to
		// <base>/../nginx.json.
		return FileUtils.readText(configBasePath + key);
	}

	public <T> T get(String key, Class<T> tOfClass) {
		String json = get(key);
		return GsonHelper.getInstance().fromJson(json, tOfClass);
	}

	public <T> List<T> getList(String key, Class<T> tOfClass) {
		String json = get(key);
		return GsonHelper.getInstance().fromListJson(json, tOfClass);
	}

	public <T> void put(String key, T value) {
		updatePath();
		FileUtils.saveText(configBasePath + key, GsonHelper.getInstance().toFormatJson(value));
	}

	public void remove(String key) {
		updatePath();
		FileUtils.deleteFile(new File(configBasePath + key));
	}

}
