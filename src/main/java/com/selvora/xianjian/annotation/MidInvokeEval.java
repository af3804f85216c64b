/*
 * Marks methods so reflection can read them at runtime: each use must name a method, while the
 * three flags default to false.
 */
package com.selvora.xianjian.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 注解执行中间件函数
 * */
@Retention(RetentionPolicy.RUNTIME)//运行时保留，供反射读取
@Target(ElementType.METHOD)//只能用于方法
public @interface MidInvokeEval {
    //注解内容
    String method();//注解方法名称
    boolean context() default false;//是否需要游戏上下文
    boolean jstr() default false;//是否是Json字符串
    boolean eval() default false;//是否需要将代码拼接到js
}
