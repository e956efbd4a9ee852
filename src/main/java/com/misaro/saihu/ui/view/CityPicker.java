/*
 * Builds two NumberPicker wheels side by side, provinces on the left and the chosen province's
 * cities on the right, both read through AreaInfo.load. Changing the province refills the city
 * wheel and resets it to its first entry before the listener hears the new pair; changing the city
 * only notifies. The wheels show regionname values by index, and the listener receives those
 * displayed names, not ids.
 */
package com.misaro.saihu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.misaro.saihu.model.AreaInfo;

import java.util.ArrayList;

/**
 * Two wheels, province and city, from assets/area.json. The listener hears the pair shown once
 * when set and again after every change.
 */
public class CityPicker extends LinearLayout {

    /**
     * Receives the displayed province and city names; either one is an empty string when its list
     * is empty.
     */
    public interface testCity {
        void cityAll(String sheng, String shi);
    }

    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final ArrayList<AreaInfo> provinces;
    private testCity listener;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        // Loaded once; fillCities indexes this list by the province wheel's value, which fill
        // keeps within the list's positions.
        provinces = AreaInfo.load(context, 0);
        fill(provincePicker, provinces);
        // Must follow the province fill, because fillCities reads the province wheel's value.
        fillCities();
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities();
                notifyCity();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyCity();
            }
        });
    }

    public void setCity(testCity listener) {
        this.listener = listener;
        notifyCity();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fillCities() {
        ArrayList<AreaInfo> cities = new ArrayList<>();
        if (!provinces.isEmpty()) {
            // The wheel value is an index into provinces; regionid is cast to Long, so it must be
            // stored as one or the cast throws.
            long provinceId = (Long) provinces.get(provincePicker.getValue()).getData("regionid");
            cities = AreaInfo.load(getContext(), provinceId);
        }
        fill(cityPicker, cities);
    }

    private void fill(NumberPicker picker, ArrayList<AreaInfo> areas) {
        // Keeps at least one slot, so an empty list gives a single blank entry and both the range
        // and notifyCity still have index 0.
        String[] names = new String[Math.max(1, areas.size())];
        names[0] = "";
        for (int i = 0; i < areas.size(); i++) {
            names[i] = (String) areas.get(i).getData("regionname");
        }
        // the old names must go before the range shrinks
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Each refill resets to the first entry, so a new province always starts at its first
        // city.
        picker.setValue(0);
    }

    private void notifyCity() {
        if (listener != null) {
            // Reads names back from each wheel's displayed array at its current value, so the pair
            // always matches what is on screen.
            listener.cityAll(provincePicker.getDisplayedValues()[provincePicker.getValue()],
                    cityPicker.getDisplayedValues()[cityPicker.getValue()]);
        }
    }
}
