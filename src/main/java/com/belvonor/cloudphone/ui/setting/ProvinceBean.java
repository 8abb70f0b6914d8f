package com.belvonor.cloudphone.ui.setting;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * A province in the region picker.
 */
public class ProvinceBean implements IPickerViewData {

    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
