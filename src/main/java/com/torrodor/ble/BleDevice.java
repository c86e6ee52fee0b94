package com.torrodor.ble;

/**
 * A Bluetooth LE device as the lists show it: its name and address, whether it is a dock
 * (type "1") or a remote (type "2"), and whether it is the one chosen.
 */
public class BleDevice {
    private String name;
    private String address;
    /**
     * "1" for a dock and "2" for a remote, as DockManager sets it. It is a string, so compare it
     * with equals.
     */
    private String type;
    /**
     * DockManager sets this from the saved dock or remote address when the device is found.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
