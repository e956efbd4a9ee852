package com.misaro.saihu.ui.car;

import android.content.Context;

import com.misaro.saihu.model.Volume;

import java.util.List;

/**
 * The volume list of SelectVolumesActivity: the same rows as CarAdapter.
 */
public class VolumeAdapter extends CarAdapter {
    public VolumeAdapter(Context context, List<Volume> list) {
        super(context, list);
    }
}
