/*
 * Holds a membership level with private fields behind getters and setters, plus a toString for
 * debugging. It has no no-argument constructor, so every instance comes from one of the two
 * constructors.
 */
package com.evvaro.trueshare.model;

public class MemberLevel {
    private Integer lev_id;
    private String name;
    /**
     * A boxed Boolean, so besides true and false it can be null, and toString then prints null.
     */
    private Boolean default_lv;//1表示默认级别
    private Integer discount;
    private Integer point;

    /**
     * Sets all five fields; the super() call is the plain Object constructor.
     */
    public MemberLevel(Integer lev_id, String name, Boolean default_lv, Integer discount, Integer point) {
        super();
        this.lev_id = lev_id;
        this.name = name;
        this.default_lv = default_lv;
        this.discount = discount;
        this.point = point;
    }

    /**
     * Leaves lev_id null, so getLev_id returns null until setLev_id is called.
     */
    public MemberLevel(String name, Boolean default_lv, Integer discount, Integer point) {
        super();
        this.name = name;
        this.default_lv = default_lv;
        this.discount = discount;
        this.point = point;
    }

    public Boolean getDefault_lv() {
        return default_lv;
    }

    public Integer getDiscount() {
        return discount;
    }

    public Integer getLev_id() {
        return lev_id;
    }

    public String getName() {
        return name;
    }

    public Integer getPoint() {
        return point;
    }

    public void setDefault_lv(Boolean default_lv) {
        this.default_lv = default_lv;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public void setLev_id(Integer lev_id) {
        this.lev_id = lev_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    @Override
    public String toString() {
        // Null fields print as the text null.
        return "MemberLevel [lev_id=" + lev_id + ", name=" + name + ", default_lv=" + default_lv + ", discount="
                + discount + ", point=" + point + "]";
    }

}
