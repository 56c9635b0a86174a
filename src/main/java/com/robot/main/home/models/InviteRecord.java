/*
 * Holds an invite count, an invite code and a nested detail that carries one integer value, all
 * set and read through plain accessors.
 */
package com.robot.main.home.models;

public class InviteRecord {
    private int count;
    private String code;
    private InviteDetail detail;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setDetail(InviteDetail detail) {
        this.detail = detail;
    }

    public InviteDetail getDetail() {
        return detail;
    }

    /**
     * Inner, not static, so every InviteDetail needs an enclosing InviteRecord instance to be
     * created.
     */
    public class InviteDetail {
        private int value;

        public void setValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
