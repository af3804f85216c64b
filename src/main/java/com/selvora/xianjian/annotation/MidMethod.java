/*
 * Pairs a reflected Method with the instance it runs on, plus two flags, all set through chained
 * setters that return this.
 */
package com.selvora.xianjian.annotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MidMethod {
    private Method method;//方法
    private Object obj;//实例
    public boolean isContext;//需要游戏上下文
    public boolean isJstr;//需要js字符串

    //执行方法
    public Object invoke(Object ...obj){
        try {
            // The varargs array becomes the argument list; for a static method, Method.invoke
            // ignores the stored instance.
            return method.invoke(this.obj,obj);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            // A void method also returns null here, so null alone does not show that the call
            // failed.
            return null;
        }
    }

    public MidMethod setContext(boolean context) {
        isContext = context;
        return this;
    }

    public MidMethod setJstr(boolean jstr) {
        isJstr = jstr;
        return this;
    }

    public MidMethod setMethod(Method method) {
        this.method = method;
        return this;
    }

    public MidMethod setObj(Object obj) {
        this.obj = obj;
        return this;
    }
}
