/*
 * Response envelope returned by the controllers: an integer code, a message and an arbitrary data
 * payload. In the handlers shown, the code holds HTTP status values such as 200 or 500.
 */
package com.base.model;

import com.base.entity.User;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseResp {
    private int code;

    private String msg;

    private Object data;

    /**
     * Leaves code at 0 and msg and data null. It also lets JSON libraries create instances.
     */
    public BaseResp() {
    }

    public BaseResp(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * 返回给前端的用户信息
     */
    @Getter
    @Setter
    public static class DataBean {
        private Integer id;

        private String username;

        private String nickname;

        private String avatar;

        private String token;

        private Integer ruleType;

        private Integer status;

        public DataBean(User user) {
            // A null user yields a DataBean with every field null instead of an exception.
            if (user == null) {
                return;
            }
            id = user.getId();
            username = user.getUsername();
            nickname = user.getNickname();
            avatar = user.getAvatar();
            token = user.getToken();
            ruleType = user.getRuleType();
            status = user.getStatus();
        }
    }
}
