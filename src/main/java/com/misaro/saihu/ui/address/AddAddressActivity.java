/*
 * Edits one address: name, phone and detail come from text fields, and the province and city come
 * from a CityPicker shown in a bottom PopupWindow that dims the window while open. The picker's
 * callback keeps mSheng and mShi current as the user scrolls, and only Ok copies them into
 * city_all, okSheng and okShi. saveNewAddress checks the fields, sends the address through
 * AddressManager with this activity's Handler and shows progress; the reply comes back to
 * handlerMessage. selectionCityPOP must run in onCreate before any click, since mCityPop is
 * created there.
 */
package com.misaro.saihu.ui.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.AddressManager;
import com.misaro.saihu.model.AddressInfo;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.view.CityPicker;
import com.misaro.saihu.util.Constant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Form for a new address, or for the one passed as the "address" extra, whose id the save keeps.
 * A successful save returns it to the caller as the "address" extra with RESULT_OK.
 */
@ContentView(R.layout.add_address_activity)
public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.add_address_name)
    private EditText nameText;

    @ViewInject(R.id.add_address_phone)
    private EditText phoneText;

    @ViewInject(R.id.add_address_city)
    private TextView cityText;

    @ViewInject(R.id.add_address_detail)
    private EditText allAddress;

    /**
     * Built once in onCreate by selectionCityPOP and reused for every opening.
     */
    private PopupWindow mCityPop;
    private View cityPopView;
    private CityPicker cityPicker;
    /**
     * Empty means no region was confirmed with Ok, and saveNewAddress refuses to send.
     */
    public String city_all = "";
    private TextView Select_Cancel;
    private TextView Select_Ok;
    //省
    private String mSheng = "";
    //市级
    private String mShi = "";
    // The pair last confirmed with Ok (or the edited address's), as city_all shows it; saved.
    private String okSheng = "";
    private String okShi = "";

    private AddressInfo addressInfo;

    /**
     * Bound by xUtils to the back button, the save button and the region row.
     */
    @Event({R.id.title_back, R.id.save_address, R.id.add_address_select_city})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.save_address:
                saveNewAddress();
                break;
            case R.id.add_address_select_city:
                // Dimmed to 0.3 here; the popup's dismiss listener restores full opacity however
                // it closes.
                backgroundAlpha(0.3f);
                showSelectionCityPOP(findViewById(R.id.add_address_select_city));
                break;
        }
    }

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message message) {
        // Every branch dismisses progress. HTTP_ERROR and ADD_ADDRESS_FAILED keep the form open with a
        // toast; ADD_ADDRESS_SUCCESS closes it.
        switch (message.what) {
            case Constant.HttpResultCode.HTTP_ERROR:
                dismissProgress();
                Toast.makeText(AddAddressActivity.this, "网络错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.ADD_ADDRESS_FAILED:
                dismissProgress();
                Toast.makeText(AddAddressActivity.this, "新建地址失败！", Toast.LENGTH_SHORT).show();
                break;
            case Constant.MsgWhat.ADD_ADDRESS_SUCCESS:
                {
                    dismissProgress();
                    Intent intent = new Intent();
                    // The reply object replaces the local copy, so the caller receives what
                    // AddressManager returned rather than the form's own object.
                    addressInfo = (AddressInfo) message.obj;
                    intent.putExtra("address", addressInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                dismissProgress();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("添加地址");
        selectionCityPOP(R.layout.select_city_pop_main_layout);
        // After the picker is built, as it reports its first region to mSheng and mShi.
        addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
        if(addressInfo != null) {
            nameText.setText(addressInfo.name);
            phoneText.setText(addressInfo.phone);
            okSheng = mSheng = addressInfo.province;
            okShi = mShi = addressInfo.city;
            // Same two-space join that Ok uses, so city_all is non-empty and the region check in
            // saveNewAddress passes without opening the picker.
            city_all = mSheng + "  " + mShi;
            cityText.setText(city_all);
            allAddress.setText(addressInfo.detail);
        }
    }
    private void showSelectionCityPOP(View attachToView) {
        // Guards against a second showAtLocation while the popup is already up.
        if(!mCityPop.isShowing()) {
            mCityPop.showAtLocation(attachToView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void selectionCityPOP(int resId) {
        // Fallback pair used while no region is known; both fields start empty, so at this call in
        // onCreate they take these defaults, which an edited address then overwrites.
        mSheng = mSheng.equals("")?"北京市":mSheng;
        mShi = mShi.equals("")?"西城区":mShi;

        cityPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
        mCityPop = new PopupWindow(cityPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mCityPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCityPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        mCityPop.setOutsideTouchable(true);
        mCityPop.setAnimationStyle(R.style.mypopwindow_anim_style);

        // The picker, Ok and Cancel views come from the inflated popup layout, not the activity's
        // content view.
        cityPicker = (CityPicker)cityPopView.findViewById(R.id.citypicker);

        Select_Ok = (TextView)cityPopView.findViewById(R.id.Select_City_Ok);
        Select_Cancel = (TextView)cityPopView.findViewById(R.id.Select_City_Cancel);

        // Each picker change overwrites only the pending pair; nothing on screen changes until Ok.
        cityPicker.setCity(new CityPicker.testCity() {
            public void cityAll(String sheng, String shi) {
                mSheng = sheng;
                mShi = shi;
            }
        });
        Select_Ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With the default pair, city_all becomes the default province name, two spaces,
                // then the default district name.
                city_all = mSheng + "  " + mShi;
                okSheng = mSheng;
                okShi = mShi;
                cityText.setText(city_all);
                mCityPop.dismiss();
            }
        });
        Select_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel clears city_all but leaves cityText, okSheng and okShi as they were, so
                // saveNewAddress refuses the region until Ok is pressed again.
                city_all = "";
                mCityPop.dismiss();
            }
        });
        // Runs for Ok, Cancel and outside touches alike, undoing the dimming from the click
        // handler.
        mCityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1.0F);
            }
        });
        mCityPop.update();
        mCityPop.setTouchable(true);
        mCityPop.setFocusable(true);
    }

    /**
     * Sets the whole window's alpha: 0.3 while the picker is open, 1.0 after it closes.
     */
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = f;
        getWindow().setAttributes(layoutParams);
    }

    private void saveNewAddress() {
        // Checks run in form order and stop at the first empty field, so one tap shows one toast;
        // with name and phone both empty, only the name toast appears.
        if(TextUtils.isEmpty(nameText.getText())) {
            Toast.makeText(this, "请输入收货人姓名！", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(phoneText.getText())) {
            Toast.makeText(this, "请输入收货人手机号！", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(city_all)) {
            Toast.makeText(this, "请输入收货人省市！", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(allAddress.getText())) {
            Toast.makeText(this, "请输入收货人详细地址！", Toast.LENGTH_SHORT).show();
        } else {
            // Reusing the passed-in object keeps its addressId and any fields not set below.
            if(addressInfo == null) {
                addressInfo = new AddressInfo();
            }
            addressInfo.detail = allAddress.getText().toString();
            addressInfo.name = nameText.getText().toString();
            addressInfo.phone = phoneText.getText().toString();
            // Province and city are the pair last confirmed with Ok, as city_all shows it, not
            // the picker's current mSheng and mShi.
            addressInfo.province = okSheng;
            addressInfo.city = okShi;

            AddressManager.getInstance().saveNewAddress(getHandler(), addressInfo);
            showProgress();
        }
    }
}
