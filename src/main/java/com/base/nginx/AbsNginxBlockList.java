/*
 * Holds three lists of NginxBlockBean entries, an enable flag and a mode value for subclasses,
 * exposed both as public fields and through getters and setters.
 */
package com.base.nginx;

import com.base.entity.NginxBlockBean;
import com.base.utils.test.ISaveInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsNginxBlockList<T> extends ISaveInterface<T> {


    /**
     * The lists start empty and non-null, but each setter stores the caller's reference as given,
     * so passing null replaces a list with null.
     */
    public List<NginxBlockBean> blacks = new ArrayList<>();
    public List<NginxBlockBean> whites = new ArrayList<>();
    public List<NginxBlockBean> list = new ArrayList<>();
    /**
     * Defaults to enabled with mode 0.
     */
    public boolean enable = true;
    public int mode = 0;


    public List<NginxBlockBean> getBlacks() {
        return blacks;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setBlacks(List<NginxBlockBean> blacks) {
        this.blacks = blacks;
    }

    public List<NginxBlockBean> getWhites() {
        return whites;
    }

    public void setWhites(List<NginxBlockBean> whites) {
        this.whites = whites;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<NginxBlockBean> getList() {
        return list;
    }

    public void setList(List<NginxBlockBean> list) {
        this.list = list;
    }
}
