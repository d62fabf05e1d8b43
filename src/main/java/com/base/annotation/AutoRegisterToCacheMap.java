package com.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*使能自动加入hashmap*/

@Retention(RetentionPolicy.RUNTIME) // 生命周期
@Target({ElementType.TYPE   //接口 类
})
public @interface AutoRegisterToCacheMap {
}
