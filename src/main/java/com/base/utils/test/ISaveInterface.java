/*
 * Base for a configuration object that supplies its storage key, its file name, and default and
 * test contents, and that writes itself to a file through saveToConfig. initConfig looks up stored
 * entries by key: with none it saves the default object to the server, otherwise it rebuilds the
 * entity from the first entry's value and writes its file.
 */
package com.base.utils.test;

import com.base.entity.NgxConfig;
import com.base.service.NgxConfigService;

import freemarker.template.TemplateHashModel;

import java.util.List;

import org.springframework.util.CollectionUtils;

public abstract class ISaveInterface<T> {

	/**
	 * 存储的配置文件名称
	 */
	public abstract String readConfigName();

	private TemplateHashModel statics;

	/**
	 * 存储到文件
	 *
	 */
	public abstract void saveToConfig();

	/**
	 * 设置模版类
	 *
	 * @param statics
	 */
	public void setStatics(TemplateHashModel statics) {
		this.statics = statics;
	}

	/**
	 * 获取模版类
	 *
	 * @return 模版类
	 */
	public TemplateHashModel getStatics() {
		return statics;
	}

	/**
	 * 存储的数据库的key
	 */
	public abstract String createKeyValue();

	/**
	 * 初始化数据内容为测试数据
	 */
	public abstract T createTestObject();

	/**
	 * 默认数据内容,用来更新初始化数据
	 */
	public abstract T createDefaultObject();

	/**
	 * 初始化配置,如果没有则会进行初始化
	 * 
	 * @param configService
	 */
	public void initConfig(NgxConfigService configService) {
		List<NgxConfig> ls = configService.getNgxConfigList(createKeyValue());
		if (CollectionUtils.isEmpty(ls)) {
			// 如果没有配置过，默认保存成功，其他情况处于兼容
			@SuppressWarnings("rawtypes")
			ISaveInterface obj = (ISaveInterface) createDefaultObject();
			if (obj != null) {
				System.out.println("正在初始化 " + createDefaultObject());
				configService.saveToServer(obj);
			}
		} else {
			System.out.println("正在更新 " + createDefaultObject());
			configService.getNgxConfigEntity(createKeyValue(), ls.get(0).getNgxValue()).saveToConfig();
		}
	}
}
