/*
 * Holds one home menu entry as two ints, a drawable_resid and a function value, both set by the
 * constructor and exposed through getters and setters.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:首页菜单
 */
public class HomeListBean {
    int drawable_resid;
    int function;

    public HomeListBean(int drawable_resid, int function) {
        this.drawable_resid = drawable_resid;
        this.function = function;
    }

    public int getDrawable_resid() {
        return drawable_resid;
    }

    public void setDrawable_resid(int drawable_resid) {
        this.drawable_resid = drawable_resid;
    }

    public Integer getFunction() {
        return function;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setFunction(Integer function) {
        this.function = function;
    }
}
