// Stand-in for Android-PickerView (com.bigkoo.pickerview / com.contrarywind), a picker library no registry here
// serves: an item that gives the picker its own text (other items show their toString()).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
