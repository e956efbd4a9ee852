/*
 * Shows the home tab: an image slider filled from the InfoManager slide request, a fixed grid of
 * eight brands, and entry points to the maintenance tab, the brand list and city selection.
 * onViewCreated sends the slide request with this fragment's handler, and the GET_SLIDERS_SUCCESS
 * reply builds one slider page per entry. A single instance is shared through a static field,
 * handed out by newInstance and cleared in onDestroy. Maintenance clicks go to the MainViewClick
 * set by the host, and the city label is refreshed from FusionField on every resume.
 */
package com.misaro.saihu.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.misaro.saihu.R;
import com.misaro.saihu.manager.InfoManager;
import com.misaro.saihu.model.Slider;
import com.misaro.saihu.model.Sliders;
import com.misaro.saihu.ui.BaseFragment;
import com.misaro.saihu.ui.car.BrandsActivity;
import com.misaro.saihu.ui.car.GoodsDetailActivity;
import com.misaro.saihu.ui.car.SelectCarActivity;
import com.misaro.saihu.ui.location.SelectProvinceActivity;
import com.misaro.saihu.util.Constant;
import com.misaro.saihu.util.FusionField;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.main_fragment)
public class MainFragment extends BaseFragment {

    private static MainFragment fragment = null;

    @ViewInject(R.id.slider)
    private SliderLayout detailInfoImg;
    @ViewInject(R.id.miantrain_shop_img)
    private ImageView maintrainShop;
    @ViewInject(R.id.replacement_shop_img)
    private ImageView replacementShop;
    @ViewInject(R.id.top_location_text)
    private TextView locationCity;
    @ViewInject(R.id.hot_pinpai_gridview)
    private GridView hotGrid;

    /**
     * Last slide result received; only its sliders list is used.
     */
    private Sliders sliders;

    @ViewInject(R.id.top_location_text)
    private TextView cityText;

    private Picasso picasso;

    private HotAdapter adapter;

    private MainViewClick listener;

    /**
     * 初始化定位数据到定位页面.
     */
    public void updateLocation() {
        // Both checks matter: currentCity may not be set yet, and cityText stays null until the
        // view has been injected.
        if (FusionField.currentCity != null && cityText != null) {
            cityText.setText(FusionField.currentCity.cityName);
        }
    }

    /**
     * 单例.
     * 
     * @return Fragment
     */
    public static Fragment newInstance() {
        // Returns the single shared instance and creates it on the first call. Later calls get the
        // same object until it is destroyed, so state such as the listener persists between them.
        if (fragment == null) {
            synchronized (MainFragment.class) {
                if (fragment == null) {
                    fragment = new MainFragment();
                }
            }
        }

        return fragment;
    }

    /**
     * 展示定位信息.
     */
    public void onResume() {
        super.onResume();
        updateLocation();
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed with its host, which neither the slider's cycle timer nor this shared
        // instance may keep: the next newInstance makes a new tab for the next host.
        detailInfoImg.stopAutoCycle();
        fragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picasso is set before the slide request is sent, so initSlider can hand it to each
        // slider view when the reply arrives.
        picasso = Picasso.with(getActivity());
        InfoManager.getInstance().getSlidesUrls(handler);

        adapter = new HotAdapter();
        hotGrid.setAdapter(adapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {
                // Grid position maps to brandIds at the same index; for example, position 0 shows
                // car8 and passes brandId 32 to SelectCarActivity.
                Intent it = new Intent(getActivity(), SelectCarActivity.class);
                it.putExtra("brandId", brandIds[position]);
                startActivity(it);
            }
        });

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // GET_SLIDERS_SUCCESS carries the Sliders result from getSlidesUrls in obj.
            case Constant.MsgWhat.GET_SLIDERS_SUCCESS:
                sliders = (Sliders) msg.obj;
                initSlider(sliders.sliders);
                break;
            default:
                break;
            }
        };
    };

    private void initSlider(final ArrayList<Slider> picUrls) {

        // With no slides there are no pages, and none of the slider settings below are applied.
        if (picUrls == null || picUrls.size() == 0) {
            return;
        }
        int size = picUrls.size();
        for (int i = 0; i < size; i++) {
            DefaultSliderView textSliderView = new DefaultSliderView(
                    getActivity());
            textSliderView.image(picUrls.get(i).img)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setPicasso(picasso);
            // The description holds the page index as text so the click handler can find its
            // entry: the third page gets "2", which parseInt turns back into picUrls index 2.
            textSliderView.description("" + i);
            textSliderView
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            int index = Integer.parseInt(slider
                                    .getDescription());
                            // Only the type suffix decides what happens. Types ending in html open
                            // ShowWebview with allName and htmlUrl, types ending in sku open the
                            // goods detail with skuId parsed as an int, and any other type does
                            // nothing.
                            if (picUrls.get(index).type.endsWith("html")) {
                                Intent it = new Intent(getActivity(),
                                        ShowWebview.class);
                                it.putExtra("title", picUrls.get(index).allName);
                                it.putExtra("url", picUrls.get(index).htmlUrl);
                                startActivity(it);
                            } else if (picUrls.get(index).type.endsWith("sku")) {
                                Intent intent = new Intent(getActivity(),
                                        GoodsDetailActivity.class);
                                intent.putExtra("id",
                                        Integer.parseInt(picUrls.get(index).skuId));
                                startActivity(intent);
                            }

                        }
                    });

            detailInfoImg.addSlider(textSliderView);

        }

        // Transformer, indicator, animation and duration are applied once, after all pages are
        // added.
        detailInfoImg.setPresetTransformer(SliderLayout.Transformer.Accordion);
        detailInfoImg
                .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        detailInfoImg.setCustomAnimation(new DescriptionAnimation());
        detailInfoImg.setDuration(3000);
    }

    /**
     * 各个View 的点击事件分发.
     * 
     * @param v
     */
    @Event({ R.id.miantrain_shop_img, R.id.replacement_shop_img,
            R.id.top_location_text })
    private void viewClick(View v) {
        // The @Event annotation binds this to the three ids. The maintenance image defers to the
        // host listener and does nothing if none is set, while the other two start activities
        // directly.
        switch (v.getId()) {
        case R.id.miantrain_shop_img:
            if (listener != null) {
                listener.maintrainClick();
            }
            break;
        case R.id.replacement_shop_img:
            Intent it = new Intent(getActivity(), BrandsActivity.class);
            startActivity(it);
            break;
        case R.id.top_location_text:
            it = new Intent(getActivity(), SelectProvinceActivity.class);
            startActivity(it);
            break;
        default:
            break;
        }
    }

    class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at 8 to match the lengths of images and brandIds, which are read by the same
            // position.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item for every call and sets images[position] on it.
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.hot_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.hot_item_img);
            img.setImageResource(images[position]);

            return view;
        }

    }

    private int[] images = { R.drawable.car8, R.drawable.car7, R.drawable.car6,
            R.drawable.car5, R.drawable.car4, R.drawable.car3,
            R.drawable.car1, R.drawable.car2, };

    private int[] brandIds = { 32, 33, 34, 35, 36, 37, 38, 39 };

    /**
     * MainActivity sets this right after newInstance; because the instance is shared, a later call
     * replaces the earlier listener.
     */
    public void setListener(MainViewClick listener) {
        this.listener = listener;
    }

    public interface MainViewClick {

        public void maintrainClick();
    }
}
