/*
 * Parses a multipart request and writes each uploaded file into an upload directory beside the
 * base path, returning a BaseResp whose data lists an Upload record per saved file. Any exception
 * while parsing or writing becomes a 500 response carrying its message.
 */
package com.base.utils;

import com.base.entity.Upload;
import com.base.model.BaseResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 把 multipart 请求中的文件保存到 webapp 旁边的 upload 目录
 */
public class UploadHelper {

    public static String getUploadPath() {
        return FileUtils.getBasePath() + "/../upload/";
    }

    /**
     * @param md5Name true：以文件内容的 MD5 加后缀命名保存；false：以上传时的文件名保存
     * @return data 为 List&lt;Upload&gt;，没有保存任何文件时 data 为 null
     */
    public static BaseResp saveStreamToLocal(HttpServletRequest request, boolean md5Name) {
        // Non-multipart requests are rejected with 400 before any directory or parsing work.
        if (!ServletFileUpload.isMultipartContent(request)) {
            return new BaseResp(400, "不是文件上传请求");
        }
        try {
            File dir = new File(getUploadPath());
            FileUtils.makeDirs(dir.getPath());
            List<Upload> uploads = new ArrayList<>();
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                // Plain form fields and nameless file parts are skipped and never appear in the
                // result.
                if (item.isFormField() || TextUtils.isEmpty(item.getName())) {
                    continue;
                }
                // Only the last path component of the client-supplied name is kept, e.g. "a/b.png"
                // becomes "b.png".
                String name = new File(item.getName()).getName();
                // The suffix is the text after the last dot: "x.tar.gz" gives "gz", and "README"
                // gives an empty suffix.
                String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                String md5 = MD5Utils.toHex(MD5Utils.md5(item.get()));
                File target = new File(dir, md5Name ? md5 + (suffix.isEmpty() ? "" : "." + suffix) : name);
                item.write(target);
                Upload upload = new Upload();
                upload.setMd5(md5);
                upload.setName(name);
                upload.setSuffix(suffix);
                upload.setPath(target.getCanonicalPath());
                upload.setSize(item.getSize());
                uploads.add(upload);
            }
            BaseResp resp = new BaseResp(200, "上传成功");
            resp.setData(uploads.isEmpty() ? null : uploads);
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            return new BaseResp(500, e.getMessage());
        }
    }
}
