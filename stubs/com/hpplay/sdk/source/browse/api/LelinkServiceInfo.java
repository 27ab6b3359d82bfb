// Stand-in for the Lebo (hpplay Lelink) casting SDK written for this app.
package com.hpplay.sdk.source.browse.api;

/** A TV found by browsing; two infos with the same name are the same device. */
public class LelinkServiceInfo {
    private String name;

    public LelinkServiceInfo() {
    }

    public LelinkServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LelinkServiceInfo && java.util.Objects.equals(name, ((LelinkServiceInfo) o).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "LelinkServiceInfo{name=" + name + "}";
    }
}
