package com.prilatec.tempsense.bean;

import java.io.Serializable;

/**
 * A member of the family: id, header (the avatar's file name, "" by default), name, sex (0 male,
 * 1 female) and birthday in ms.
 */
public class MemberInfo implements Serializable {
    private int id;
    private String header = "";
    private String name;
    private int sex;
    private long bir;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBir() {
        return bir;
    }

    public void setBir(long bir) {
        this.bir = bir;
    }

    /**
     * True for a member without a name; MemberAddAct opens any other one to be edited.
     */
    public boolean isEmpty() {
        return name == null;
    }
}
