/*
 * Collects a client phone's device, telephony, SIM, network and display-override values, all as
 * strings. An instance is built in one of two ways. The public ten-argument constructor fills only
 * the hardware and build fields. ModelInfoBuild gathers any of the fields through chained setters,
 * and its build() copies them into a new ModelInfo through the private constructor. ModelInfo has
 * no getters or setters, so after construction its values are seen through toString and through
 * Java serialization. The builder keeps its own readable copy of each value.
 */
package com.belvonor.cloudphone.data;

import java.io.Serializable;

/**
 * No member of ModelInfo changes a field after a constructor returns.
 */
public class ModelInfo implements Serializable {
    private String id;
    /**
     * 客户端手机相关信息
     */
    private String model; // 手机型号
    private String manufacturer; // 制造商
    private String brand; // 品牌
    private String hardware; // 硬件信息
    private String board; // 主板
    private String serial;
    private String device; // 设备参数及信息
    private String build_id;
    private String product;
    private String display;
    private String fingerprint;

    private String simDeviceId; //唯一编号 IMEI/MEID
    private String line1Number; //手机号码
    private String phoneType; //设备类型
    private String deviceSoftwareVersion;//版本编号
    private String cellLocation; //获取位置
    private String callState; //拨叫状态
    //-------------------------------------------------------------------------------
    //运营信息
    private String networkCountryIso;
    private String networkOperatorName; //运营商名称
    private String simOperatorName; //运营商名称
    private String simSerialNumber;  //SIM卡编号
    private String imsiSubscriberId;
    private String simCountryIso;
    private String simOperator;  //运营商编号
    private String networkOperator; //网络运营商编号
    private String networkType;
    private String simState;  //SIM卡状态
    private String iccCard; //ICC-CARD
    private String android_id; //安卓版ID
    private String macAddress;
    private String systemVersion;
    private String systemVersionRelease;
    /**
     * The modify values are strings like the rest, so callers format numbers before storing them
     * and parse them before doing arithmetic.
     */
    private String modifyWidth;
    private String modifyHeight;
    private String modifyDensityDpi;

    /**
     * Fills model through display in parameter order. fingerprint and all telephony, SIM, network,
     * system-version and modify fields stay null, and toString prints them as 'null'. All ten
     * parameters are String, so two arguments passed in the wrong order compile without error; the
     * builder's named setters avoid that.
     */
    public ModelInfo(String model, String manufacturer, String brand, String hardware,
                     String board, String serial, String device, String build_id, String product,
                     String display) {
        this.model = model;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.hardware = hardware;
        this.board = board;
        this.serial = serial;
        this.device = device;
        this.build_id = build_id;
        this.product = product;
        this.display = display;
    }

    /**
     * Callable only from inside ModelInfo, which here means ModelInfoBuild.build(). Copies the
     * builder's values at call time, so a later setter call on the same builder does not change an
     * instance that was already built.
     */
    private ModelInfo(ModelInfoBuild build) {
        this.model = build.model;
        this.manufacturer = build.manufacturer;
        this.brand = build.brand;
        this.hardware = build.hardware;
        this.board = build.board;
        this.serial = build.serial;
        this.device = build.device;
        this.build_id = build.build_id;
        this.product = build.product;
        this.display = build.display;
        this.fingerprint = build.fingerprint;
        this.simDeviceId = build.simDeviceId;
        this.line1Number = build.line1Number;
        this.phoneType = build.phoneType;
        this.deviceSoftwareVersion = build.deviceSoftwareVersion;
        this.cellLocation = build.cellLocation;
        this.callState = build.callState;
        this.networkCountryIso = build.networkCountryIso;
        this.networkOperatorName = build.networkOperatorName;
        this.simOperatorName = build.simOperatorName;
        this.simSerialNumber = build.simSerialNumber;
        this.imsiSubscriberId = build.imsiSubscriberId;
        this.simCountryIso = build.simCountryIso;
        this.simOperator = build.simOperator;
        this.networkOperator = build.networkOperator;
        this.networkType = build.networkType;
        this.simState = build.simState;
        this.iccCard = build.iccCard;
        this.android_id = build.android_id;
        this.macAddress = build.macAddress;
        this.systemVersion = build.systemVersion;
        this.systemVersionRelease = build.systemVersionRelease;
        this.modifyWidth = build.modifyWidth;
        this.modifyHeight = build.modifyHeight;
        this.modifyDensityDpi = build.modifyDensityDpi;
    }

    /**
     * Mutable accumulator for ModelInfo. Create it, call any subset of the setters in any order,
     * then call build(). Fields that were never set reach the built object as null.
     */
    public static class ModelInfoBuild {
        private String id;
        /**
         * 客户端手机相关信息
         */
        private String model; // 手机型号
        private String manufacturer; // 制造商
        private String brand; // 品牌
        private String hardware; // 硬件信息
        private String board; // 主板
        private String serial;
        private String device; // 设备参数及信息
        private String build_id;
        private String product;
        private String display;
        private String fingerprint;

        private String simDeviceId; //唯一编号 IMEI/MEID
        private String line1Number; //手机号码
        private String phoneType; //设备类型
        private String deviceSoftwareVersion;//版本编号
        private String cellLocation; //获取位置
        private String callState; //拨叫状态
        //-------------------------------------------------------------------------------
        //运营信息
        private String networkCountryIso;
        private String networkOperatorName; //运营商名称
        private String simOperatorName; //运营商名称
        private String simSerialNumber;  //SIM卡编号
        private String imsiSubscriberId;
        private String simCountryIso;
        private String simOperator;  //运营商编号
        private String networkOperator; //网络运营商编号
        private String networkType;
        private String simState;  //SIM卡状态
        private String iccCard; //ICC-CARD
        private String android_id; //安卓版ID
        private String macAddress;
        private String systemVersion;
        private String systemVersionRelease;
        private String modifyWidth;
        private String modifyHeight;
        private String modifyDensityDpi;

        /**
         * Each call makes a new, independent ModelInfo. Example: setModel("A"), build(),
         * setModel("B"), build() gives two objects that differ only in model.
         */
        public ModelInfo build() {
            return new ModelInfo(this);
        }

        /**
         * Every setter stores its argument as given, with no trimming or null check, and returns
         * this so calls can chain. Calling the same setter twice keeps the last value.
         */
        public ModelInfoBuild setModel(String model) {
            this.model = model;
            return this;
        }

        public ModelInfoBuild setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public ModelInfoBuild setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public ModelInfoBuild setHardware(String hardware) {
            this.hardware = hardware;
            return this;
        }

        public ModelInfoBuild setBoard(String board) {
            this.board = board;
            return this;
        }

        public ModelInfoBuild setSerial(String serial) {
            this.serial = serial;
            return this;
        }

        public ModelInfoBuild setDevice(String device) {
            this.device = device;
            return this;
        }

        /**
         * Underscore names such as setBuild_id follow the field name build_id, and toString prints
         * the same key.
         */
        public ModelInfoBuild setBuild_id(String build_id) {
            this.build_id = build_id;
            return this;
        }

        public ModelInfoBuild setProduct(String product) {
            this.product = product;
            return this;
        }

        public ModelInfoBuild setDisplay(String display) {
            this.display = display;
            return this;
        }

        /**
         * fingerprint can only be set through the builder, because the public ten-argument
         * constructor has no parameter for it.
         */
        public ModelInfoBuild setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        /**
         * The telephony setters from here through setCallState take plain strings. Callers turn
         * phone type, call state or cell location into text before passing them.
         */
        public ModelInfoBuild setSimDeviceId(String simDeviceId) {
            this.simDeviceId = simDeviceId;
            return this;
        }

        public ModelInfoBuild setLine1Number(String line1Number) {
            this.line1Number = line1Number;
            return this;
        }

        public ModelInfoBuild setPhoneType(String phoneType) {
            this.phoneType = phoneType;
            return this;
        }

        public ModelInfoBuild setDeviceSoftwareVersion(String deviceSoftwareVersion) {
            this.deviceSoftwareVersion = deviceSoftwareVersion;
            return this;
        }

        public ModelInfoBuild setCellLocation(String cellLocation) {
            this.cellLocation = cellLocation;
            return this;
        }

        public ModelInfoBuild setCallState(String callState) {
            this.callState = callState;
            return this;
        }

        /**
         * Network values (country ISO, operator name, operator code, type) are stored separately
         * from their SIM counterparts, so one profile can hold a network operator that differs
         * from the SIM operator.
         */
        public ModelInfoBuild setNetworkCountryIso(String networkCountryIso) {
            this.networkCountryIso = networkCountryIso;
            return this;
        }

        public ModelInfoBuild setNetworkOperatorName(String networkOperatorName) {
            this.networkOperatorName = networkOperatorName;
            return this;
        }

        public ModelInfoBuild setSimOperatorName(String simOperatorName) {
            this.simOperatorName = simOperatorName;
            return this;
        }

        public ModelInfoBuild setSimSerialNumber(String simSerialNumber) {
            this.simSerialNumber = simSerialNumber;
            return this;
        }

        /**
         * Like every builder field, the subscriber id is kept exactly as passed, with no
         * formatting or validation.
         */
        public ModelInfoBuild setImsiSubscriberId(String imsiSubscriberId) {
            this.imsiSubscriberId = imsiSubscriberId;
            return this;
        }

        public ModelInfoBuild setSimCountryIso(String simCountryIso) {
            this.simCountryIso = simCountryIso;
            return this;
        }

        public ModelInfoBuild setSimOperator(String simOperator) {
            this.simOperator = simOperator;
            return this;
        }

        public ModelInfoBuild setNetworkOperator(String networkOperator) {
            this.networkOperator = networkOperator;
            return this;
        }

        public ModelInfoBuild setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * Setter order here does not follow field order. Each setter touches one field, so the
         * order in which callers invoke them does not matter either.
         */
        public ModelInfoBuild setAndroid_id(String android_id) {
            this.android_id = android_id;
            return this;
        }

        /**
         * The value set here appears in toString under the key wifiMAC, not macAddress.
         */
        public ModelInfoBuild setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        /**
         * simState and iccCard are free text; nothing in the class restricts them to a fixed set
         * of values.
         */
        public ModelInfoBuild setSimState(String simState) {
            this.simState = simState;
            return this;
        }

        public ModelInfoBuild setIccCard(String iccCard) {
            this.iccCard = iccCard;
            return this;
        }

        /**
         * systemVersion and systemVersionRelease are separate strings; the builder does not derive
         * one from the other.
         */
        public ModelInfoBuild setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
            return this;
        }

        public ModelInfoBuild setSystemVersionRelease(String systemVersionRelease) {
            this.systemVersionRelease = systemVersionRelease;
            return this;
        }

        /**
         * The three modify setters are independent. Setting the width without the height leaves
         * the height null in the built object.
         */
        public ModelInfoBuild setModifyWidth(String modifyWidth) {
            this.modifyWidth = modifyWidth;
            return this;
        }

        public ModelInfoBuild setModifyHeight(String modifyHeight) {
            this.modifyHeight = modifyHeight;
            return this;
        }

        /**
         * Density is held as text like the other two modify values; nothing checks that it is
         * numeric or positive.
         */
        public ModelInfoBuild setModifyDensityDpi(String modifyDensityDpi) {
            this.modifyDensityDpi = modifyDensityDpi;
            return this;
        }

        public String getId() {
            return id;
        }

        /**
         * The builder getters return the values set so far, so a caller can inspect a partly
         * filled builder before build(); a field never set returns null.
         */
        public String getModel() {
            return model;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getBrand() {
            return brand;
        }

        public String getHardware() {
            return hardware;
        }

        public String getBoard() {
            return board;
        }

        public String getSerial() {
            return serial;
        }

        public String getDevice() {
            return device;
        }

        public String getBuild_id() {
            return build_id;
        }

        public String getProduct() {
            return product;
        }

        public String getDisplay() {
            return display;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public String getSimDeviceId() {
            return simDeviceId;
        }

        public String getLine1Number() {
            return line1Number;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public String getDeviceSoftwareVersion() {
            return deviceSoftwareVersion;
        }

        public String getCellLocation() {
            return cellLocation;
        }

        public String getCallState() {
            return callState;
        }

        public String getNetworkCountryIso() {
            return networkCountryIso;
        }

        public String getNetworkOperatorName() {
            return networkOperatorName;
        }

        public String getSimOperatorName() {
            return simOperatorName;
        }

        public String getSimSerialNumber() {
            return simSerialNumber;
        }

        public String getImsiSubscriberId() {
            return imsiSubscriberId;
        }

        public String getSimCountryIso() {
            return simCountryIso;
        }

        public String getSimOperator() {
            return simOperator;
        }

        public String getNetworkOperator() {
            return networkOperator;
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getSimState() {
            return simState;
        }

        public String getIccCard() {
            return iccCard;
        }

        public String getSystemVersion() {
            return systemVersion;
        }

        public String getSystemVersionRelease() {
            return systemVersionRelease;
        }

        public String getAndroid_id() {
            return android_id;
        }

        public String getMacAddress() {
            return macAddress;
        }

        /**
         * Returns exactly what setModifyWidth stored, including null, so an unset value has to be
         * handled before parsing.
         */
        public String getModifyWidth() {
            return modifyWidth;
        }

        public String getModifyHeight() {
            return modifyHeight;
        }

        public String getModifyDensityDpi() {
            return modifyDensityDpi;
        }
    }

    /**
     * Lists the fields in declaration order as key='value' pairs. Each value is quoted, so null
     * prints as 'null' and an empty string prints as ''.
     */
    @Override
    public String toString() {
        return "ModelInfo{" +
                "id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", brand='" + brand + '\'' +
                ", hardware='" + hardware + '\'' +
                ", board='" + board + '\'' +
                ", serial='" + serial + '\'' +
                ", device='" + device + '\'' +
                ", build_id='" + build_id + '\'' +
                ", product='" + product + '\'' +
                ", display='" + display + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", simDeviceId='" + simDeviceId + '\'' +
                ", line1Number='" + line1Number + '\'' +
                ", phoneType='" + phoneType + '\'' +
                ", deviceSoftwareVersion='" + deviceSoftwareVersion + '\'' +
                ", cellLocation='" + cellLocation + '\'' +
                ", callState='" + callState + '\'' +
                ", networkCountryIso='" + networkCountryIso + '\'' +
                ", networkOperatorName='" + networkOperatorName + '\'' +
                ", simOperatorName='" + simOperatorName + '\'' +
                ", simSerialNumber='" + simSerialNumber + '\'' +
                ", imsiSubscriberId='" + imsiSubscriberId + '\'' +
                ", simCountryIso='" + simCountryIso + '\'' +
                ", simOperator='" + simOperator + '\'' +
                ", networkOperator='" + networkOperator + '\'' +
                ", networkType='" + networkType + '\'' +
                ", simState='" + simState + '\'' +
                ", iccCard='" + iccCard + '\'' +
                ", android_id='" + android_id + '\'' +
                ", wifiMAC='" + macAddress + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", systemVersionRelease='" + systemVersionRelease + '\'' +
                ", modifyWidth='" + modifyWidth + '\'' +
                ", modifyHeight='" + modifyHeight + '\'' +
                ", modifyDensityDpi='" + modifyDensityDpi + '\'' +
                '}';
    }
}
