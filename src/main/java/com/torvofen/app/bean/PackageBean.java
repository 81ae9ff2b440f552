/*
 * Holds an int version code and a name, both set through setters.
 */
package com.torvofen.app.bean;

/**
 * 本应用的版本
 */
public class PackageBean {

    private int packageCode;
    private String packageName;

    public void setPackageCode(int packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
