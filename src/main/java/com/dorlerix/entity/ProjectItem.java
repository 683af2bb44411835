/*
 * Serializable price option pairing an item id with a double price; TechnicianProjectEntity holds
 * a list of these.
 */
package com.dorlerix.entity;

import java.io.Serializable;

public class ProjectItem implements Serializable {
    // id
    private String piid;
    // 价格
    private double pimoney;

    public String getId() {
        return piid;
    }

    public double getMoney() {
        return pimoney;
    }
}
