/*
 * Holds one status sample for a domain, shaped for Gson: a type code, a timestamp and float
 * measures, plus a nested object counting responses per status class. Gson fills the fields by
 * name, so renaming a field changes the JSON key it reads unless the field gets a SerializedName.
 */
package com.base.entity;

import com.google.gson.annotations.SerializedName;

public class DomainStatus {
    /**
     * Defaults to 0 when the JSON has no type key, because Gson leaves unmatched fields at their
     * initial values.
     */
    private int type = 0;

    private long time;

    private float hit;

    private float reqt;

    private float active;

    private float flow;

    private float miss;

    /**
     * Stays null when the JSON carries no status object, so callers must check it before reading
     * the counts.
     */
    private StatusBean status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getHit() {
        return hit;
    }

    public void setHit(float hit) {
        this.hit = hit;
    }

    public float getReqt() {
        return reqt;
    }

    public void setReqt(float reqt) {
        this.reqt = reqt;
    }

    public float getFlow() {
        return flow;
    }

    public void setFlow(float flow) {
        this.flow = flow;
    }

    public float getMiss() {
        return miss;
    }

    public void setMiss(float miss) {
        this.miss = miss;
    }

    public float getActive() {
        return active;
    }

    public void setActive(float active) {
        this.active = active;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    /**
     * The JSON keys here are the digits 200, 300, 400 and 500, which cannot be Java identifiers,
     * so each field uses SerializedName to bind to them; a missing key leaves its count at 0.
     */
    public static class StatusBean {
        @SerializedName("200")
        private int code_200;
        @SerializedName("300")
        private int code_300;
        @SerializedName("400")
        private int code_400;
        @SerializedName("500")
        private int code_500;

        public int getCode_200() {
            return code_200;
        }

        public void setCode_200(int code_200) {
            this.code_200 = code_200;
        }

        public int getCode_300() {
            return code_300;
        }

        public void setCode_300(int code_300) {
            this.code_300 = code_300;
        }

        public int getCode_400() {
            return code_400;
        }

        public void setCode_400(int code_400) {
            this.code_400 = code_400;
        }

        public int getCode_500() {
            return code_500;
        }

        public void setCode_500(int code_500) {
            this.code_500 = code_500;
        }
    }
}
