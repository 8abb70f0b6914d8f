package com.belvonor.cloudphone.data;

/**
 * Only named in PhoneService signatures; no caller builds or reads one yet.
 */
public class VersionUpdateRes {
}
