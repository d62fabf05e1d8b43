/*
 * Fills a response with code 200, a success message and the wrapped user.
 */
package com.base.model;

import com.base.entity.User;

public class UserResp extends BaseResp {
    public UserResp(User user) {
        setCode(200);
        setMsg("查找成功");
        DataBean bean = new DataBean(user);
        setData(bean);
    }

}
