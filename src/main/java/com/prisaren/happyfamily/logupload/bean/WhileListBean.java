/*
 * Gson-filled answer of the white-list request; fields missing from the JSON keep their defaults,
 * 0 or null.
 */
package com.prisaren.happyfamily.logupload.bean;

/**
 * The white-list answer: {"code":0,"data":{"type":0,"name":"mac1,mac2"}}.
 */
public class WhileListBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int type;
        private String name;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
