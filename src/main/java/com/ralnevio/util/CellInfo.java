/*
 * Holds one cell-tower reading that DeviceInfo.getCellInfo fills in. It starts with zero ids and
 * empty strings, and toStringArray flattens it into five strings in field order: cell id, country
 * code, network code, area code, radio type.
 */
package com.ralnevio.util;

public class CellInfo {

    final DeviceInfo owner;

    public int cellId;
    public String mobileCountryCode;
    public String mobileNetworkCode;

    public int locationAreaCode;
    public String radioType;

    public CellInfo(DeviceInfo owner) {
        this.owner = owner;
        this.cellId = 0;
        this.mobileCountryCode = "";
        this.mobileNetworkCode = "";
        this.locationAreaCode = 0;
        this.radioType = "";
    }

    public String[] toStringArray() {
        return new String[]{cellId + "", mobileCountryCode + "", mobileNetworkCode + "", locationAreaCode + "", radioType + ""};
    }
}
