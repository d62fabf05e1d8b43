/*
 * Receives uploaded request streams under /api and saves them to local storage through
 * UploadHelper, returning its BaseResp unchanged. The two handlers differ only in the boolean
 * passed to saveStreamToLocal.
 */
package com.base.controller.api;

import com.base.entity.Files;
import com.base.entity.Upload;
import com.base.model.BaseResp;
import com.base.utils.UploadHelper;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api")
public class ApiUploadController {

    @ResponseBody
    @RequestMapping("/upload/upload.do")
    protected BaseResp upload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Set before the helper writes anything so the response body is encoded as UTF-8.
        response.setCharacterEncoding("utf-8");

        BaseResp resp = UploadHelper.saveStreamToLocal(request, true);

        // Unchecked cast: the data is taken to hold a list of Upload entries; when it is null the
        // helper's response is returned directly.
        List<Upload> uploads = (List<Upload>)resp.getData();
        if(uploads == null){
            return resp;
        }

        for(int i = 0; i<uploads.size();i++){
            // Copies md5, name, suffix, path and size from each Upload into a new Files, stamped
            // with the current time.
            Files file = new Files();
            file.setMd5(uploads.get(i).getMd5());
            file.setName(uploads.get(i).getName());
            file.setSuffix(uploads.get(i).getSuffix());
            file.setPath(uploads.get(i).getPath());
            file.setAddTime(new Date());
            file.setSize(uploads.get(i).getSize());
        }
        return resp;
    }

    @ResponseBody
    @RequestMapping("/upload/doUpload.do")
    protected BaseResp doUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setCharacterEncoding("utf-8");

        return UploadHelper.saveStreamToLocal(request, false);
    }


}
