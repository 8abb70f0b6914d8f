package com.belvonor.cloudphone.enums;

public enum NetWorkState {
    WIFI, GPRS, NONE
}
