/*
 * Reads an nginx configuration file into nested fastjson objects, and renders FreeMarker templates
 * from data back into text. parseConfigToJson walks the text line by line. It turns each single
 * directive into a key/value entry and recurses into each brace block. getKeyValue splits a
 * directive into its first word and the rest, and getExtValue pulls out the argument written
 * before a block's opening brace. One shared instance holds the FreeMarker configuration, whose
 * template directory is fixed from the static base path when that instance is first built.
 */
package com.base.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * nginx工具类
 */
public class NginxUtils {

	/**
	 * When true, the constructor replaces the base path with the local webapp source folder.
	 */
	public static boolean isDebug;

	public static String sBasePath;

	static {
		isDebug = false;// 正式上线，必须false
		sBasePath = System.getProperty("player.root");
	}

	private static NginxUtils sInstance;
	private final Configuration mConfiguration;

	public static final String TPL_NGINX_CONFIG = "nginx.conf.ftl";

	/**
	 * The instance is created on the first call and reused afterwards, so isDebug and sBasePath
	 * must already hold their final values before that first call.
	 */
	public static NginxUtils getInstance() {
		if (null == sInstance) {
			sInstance = new NginxUtils();
		}
		return sInstance;
	}

	/**
	 * Keys listed here always collect into a JSONArray, so repeated directives such as several
	 * location blocks are kept in order instead of being renamed.
	 */
	private final String[] mArrayParams = { "server", "location", "include", "add_header", "if" };// 配置文件中的数组变量

	public NginxUtils() {
		mConfiguration = new Configuration();
		if (isDebug) {
			sBasePath = "./src/main/webapp/";
		}
		String path = sBasePath + "/templates/";
		try {
			mConfiguration.setDirectoryForTemplateLoading(new File(path));
			mConfiguration.setDefaultEncoding("UTF-8");
			// The "#" number format prints numbers without grouping, so a port of 8080 renders as
			// 8080 rather than 8,080.
			mConfiguration.setNumberFormat("#");
			// Template errors are rethrown as TemplateException, which both generate methods wrap
			// in IllegalStateException.
			mConfiguration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		} catch (IOException e) {
			throw new IllegalStateException("模板目录不可用: " + path, e);
		}
	}

	/**
	 *
	 * 读取nginx的配置项
	 * 
	 * @throws RuntimeException
	 */
	public JSONObject readConfigToJson(String configPath) throws RuntimeException {
		String nConf = FileUtils.readText(configPath);
		if (null == nConf) {
			throw new RuntimeException("Nginx路径配置出错");
		}
		JSONObject jsonObject = parseConfigToJson(nConf, mArrayParams);

		return jsonObject;
	}

	/**
	 *
	 * 从json数据解析到模板生成
	 * 
	 * @param obj 根据模板需要按照data格式传递
	 *            
	 * @param fileName 模板名，放在templates文件中
	 */
	public String generateTemplateFromJson(Object obj, String fileName) {
		StringWriter writer = new StringWriter();
		try {
			Template temp = mConfiguration.getTemplate(fileName);
			temp.process(obj, writer);
		} catch (IOException | TemplateException e) {
			throw new IllegalStateException("模板 " + fileName + " 生成失败: " + e.getMessage(), e);
		}
		return writer.toString();
	}

	/**
	 *
	 * 从json数据生成模板
	 */
	public String generateTemplateFromJson(String json, String fileName) {
		// The JSON text becomes a JSONObject, which is a Map, so its top-level keys are the
		// variables the template sees.
		JSONObject jsonObject = JSON.parseObject(json);
		StringWriter writer = new StringWriter();
		try {
			Template temp = mConfiguration.getTemplate(fileName);
			temp.process(jsonObject, writer);
		} catch (IOException | TemplateException e) {
			throw new IllegalStateException("模板 " + fileName + " 生成失败: " + e.getMessage(), e);
		}
		return writer.toString();
	}

	/**
	 *
	 * 解析nginx配置文件
	 * 
	 * @param arrayParams
	 *            一些变量需要被解析成数组 ['server', 'location', 'include', 'add_header', 'if']
	 */
	public JSONObject parseConfigToJson(String config, String[] arrayParams) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (org.apache.http.util.TextUtils.isEmpty(config)) {
				return jsonObject;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(config.getBytes(Charset.forName("utf8"))), Charset.forName("utf8")));
			int index = 1;
			String line;
			while ((line = br.readLine()) != null) {
				// Drops a trailing comment that follows whitespace, so "root html; # site" becomes
				// "root html;". The comment is left in place when a quote appears after the #
				// sign.
				line = line.replaceFirst("\\s+#[^\"']*$", ""); // 去掉行尾注释
				if (filterUnnecessaryLine(line)) {
					continue;
				}
				if (line.contains("{")) {// 处理复杂属性对象如server,location,if等
					// count tracks brace depth. Inner lines, including the closing brace line, are
					// gathered until count returns to zero, and the recursive call parses the
					// gathered text.
					int count = 1;
					String innerLine = null;
					StringBuilder sb = new StringBuilder();
					while ((innerLine = br.readLine()) != null) {
						if (innerLine.contains("{")) {
							count += 1;
						}
						if (innerLine.contains("}")) {
							count -= 1;
						}
						sb.append(innerLine + "\n");
						if (count == 0) {
							break;
						}
					}
					// 括号里面的属性解析
					String key = getKeyValue(br, line).getKey();
					JSONObject pobj = parseConfigToJson(sb.toString(), arrayParams);
					// For "location /api {" the key is "location" and ext_params becomes "/api". A
					// bare "server {" yields an empty value, so no ext_params is set.
					Pair<String, String> p = getExtValue(line);
					if (p != null) {
						pobj.put("ext_params", p.getValue()); // if(a = 'value')
						// 括号外的查询参数,比如'value'
					}
					if (!isArrayParams(key, arrayParams)) {
						if (null != jsonObject.get(key)) {
							// index is one counter per nesting level, shared by all keys, so
							// repeated non-array keys become "listen", then "listen$1", then
							// "listen$2".
							key += "$" + index++;
						}
						jsonObject.put(key, pobj);// 可能会被覆盖,覆盖的话,加下标递增
					} else {
						JSONArray arr = (JSONArray) jsonObject.get(key);
						if (null == arr) {
							JSONArray array = new JSONArray();
							array.add(pobj);
							jsonObject.put(key, array);
						} else {
							arr.add(pobj);
						}
					}
				} else if (line.contains("}")) {
					// 闭合括号行不做处理
				} else {// 处理非复杂属性对象如ssl等
					Pair<String, String> p = getKeyValue(br, line);
					String key = p.getKey();
					if (!isArrayParams(key, arrayParams)) {
						if (null != jsonObject.get(key)) {
							key += "$" + index++;
						}
						jsonObject.put(key, p.getValue());// 可能会被覆盖,覆盖的话,加下标递增
					} else {
						Object obj = jsonObject.get(key);
						if (null == obj) {
							JSONArray array = new JSONArray();
							array.add(p.getValue());
							jsonObject.put(key, array);
						} else {
							JSONArray arr = (JSONArray) jsonObject.get(key);
							arr.add(p.getValue());
							jsonObject.put(key, arr);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private boolean isArrayParams(String key, String[] arrayParams) {
		for (int i = 0; i < arrayParams.length; i++) {
			if (StringUtils.equals(arrayParams[i], key)) {
				return true;
			}
		}

		return false;
	}

	private Pair<String, String> getExtValue(String line) {
		if (!line.contains("{")) {
			return null;
		}
		line = line.replace("{", "");
		Pair<String, String> p = getKeyValue(null, line);
		if (p == null || org.apache.http.util.TextUtils.isEmpty(p.getValue())) {
			return null;
		}
		return p;
	}

	/**
	 * When the line has no semicolon or brace, following lines are appended until one contains a
	 * semicolon. For example, "server_name a.com" then "b.com;" gives key server_name and value
	 * "a.com b.com". mark/reset leaves a brace line unread for the caller, within a read-ahead
	 * limit of 65536 characters.
	 */
	private Pair<String, String> getKeyValue(BufferedReader br, String line) {
		String innerLine = null;
		StringBuilder sb = new StringBuilder();
		sb.append(line);
		while (br != null && !line.contains(";") && !line.contains("{") && !line.contains("}")) {
			try {
				br.mark(65536);
				innerLine = br.readLine();
				if (innerLine != null && (innerLine.contains("{") || innerLine.contains("}"))) {
					br.reset(); // 块的开头或结尾不属于这条指令，留给调用方
					break;
				}
				if (innerLine != null) {
					sb.append(" " + innerLine);
					if (innerLine.contains(";")) {
						break;
					}
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		line = sb.toString();
		line = line.replace(";", "");
		String arr[] = line.split(" +");
		String key = null;
		StringBuilder value = new StringBuilder();

		// 如果value中含有空格,全部给value,感觉这种处理方式比较恶心,期待
		// 有更好的方法,因为截取的时候可能会有空格,这里为了方便处理
		for (int i = 0; i < arr.length; i++) {
			// Leading spaces produce empty tokens from the split, so the key is the first
			// non-empty token and every later token joins the value with single spaces.
			if (org.apache.http.util.TextUtils.isEmpty(key)) {
				key = arr[i];
			} else {
				value.append(arr[i]);
				if (i < arr.length - 1) {
					value.append(" ");
				}
			}
		}
		return new Pair<String, String>(key, value.toString());
	}

	/**
	 * Returns true for blank lines and for lines whose first non-space text is a # comment, so the
	 * caller skips them.
	 */
	private boolean filterUnnecessaryLine(String str) {

		String pattern = "^\\s+#";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(str);
		if (m.find()) {
			return true;
		}

		return StringUtils.isBlank(str) || str.startsWith("#") || StringUtils.equals(str, "\n\r|\n|\r");
	}

}
