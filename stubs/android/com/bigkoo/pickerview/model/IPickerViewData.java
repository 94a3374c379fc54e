/*
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which no registry serves at that
 * API generation: an option that tells the picker its text.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
