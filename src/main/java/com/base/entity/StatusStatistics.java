/*
 * Serializable per-host statistics row: an id, the host, traffic and rate figures, four response
 * counts split into separate columns, two extra integers and an add time. The measures and counts
 * start at zero, while id, ex0, ex1 and addTime start null until they are set.
 */
package com.base.entity;

import java.io.Serializable;
import java.util.Date;

public class StatusStatistics implements Serializable {
    private Integer id;

    private String host;

    /**
     * Unlike its neighbours this is a primitive float, so it can never be null; the boxed fields
     * can be set to null through their setters.
     */
    private float active = 0;

    private Float hit = 0f;

    private Float flow = 0f;

    private Float miss = 0f;

    private Float reqt = 0f;

    /**
     * A boxed Integer starting at 0, so a fresh object reads 0 rather than null until a setter
     * replaces it.
     */
    private Integer status200 = 0;

    private Integer status300 = 0;

    private Integer status400 = 0;

    private Integer status500 = 0;

    private Integer ex0;

    private Integer ex1;

    private Date addTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Trims surrounding whitespace and keeps null as null; for example " web01 " is stored as
        // "web01".
        this.host = host == null ? null : host.trim();
    }

    public float getActive() {
        return active;
    }

    public void setActive(float active) {
        this.active = active;
    }

    public Float getHit() {
        return hit;
    }

    public void setHit(Float hit) {
        this.hit = hit;
    }

    public Float getFlow() {
        return flow;
    }

    public void setFlow(Float flow) {
        this.flow = flow;
    }

    public Float getMiss() {
        return miss;
    }

    public void setMiss(Float miss) {
        this.miss = miss;
    }

    public Float getReqt() {
        return reqt;
    }

    public void setReqt(Float reqt) {
        this.reqt = reqt;
    }

    public Integer getStatus200() {
        return status200;
    }

    public void setStatus200(Integer status200) {
        this.status200 = status200;
    }

    public Integer getStatus300() {
        return status300;
    }

    public void setStatus300(Integer status300) {
        this.status300 = status300;
    }

    public Integer getStatus400() {
        return status400;
    }

    public void setStatus400(Integer status400) {
        this.status400 = status400;
    }

    public Integer getStatus500() {
        return status500;
    }

    public void setStatus500(Integer status500) {
        this.status500 = status500;
    }

    public Integer getEx0() {
        return ex0;
    }

    public void setEx0(Integer ex0) {
        this.ex0 = ex0;
    }

    public Integer getEx1() {
        return ex1;
    }

    public void setEx1(Integer ex1) {
        this.ex1 = ex1;
    }

    /**
     * Returns the stored Date object itself, so mutating it changes this record.
     */
    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
}
