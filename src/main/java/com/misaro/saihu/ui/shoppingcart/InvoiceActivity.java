/*
 * Collects invoice details for one order and submits them. The order comes from the "order" intent
 * extra. The delivery address starts as the user's default, fetched asynchronously on create, and
 * can be replaced by picking one in SelectAddressActivity. Submit validates the form, builds a
 * JSON body and sends it through OrderManager. Replies come back as handler messages: success
 * returns RESULT_OK to the caller and closes the screen, while failure shows the reply text.
 */
package com.misaro.saihu.ui.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.AddressManager;
import com.misaro.saihu.manager.OrderManager;
import com.misaro.saihu.model.AddressInfo;
import com.misaro.saihu.model.OrderDetail;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.ui.address.SelectAddressActivity;
import com.misaro.saihu.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.invoice_layout)
public class InvoiceActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.title_right)
	private TextView confirmText;

	@ViewInject(R.id.invoice_company_checkbox)
	private ImageView companyCheckBox;

	@ViewInject(R.id.invoice_persion_checkbox)
	private ImageView personalCheckBox;

	@ViewInject(R.id.invoice_company_name_edit)
	private EditText companyEdit;

	@ViewInject(R.id.invoice_company_id_edit)
	private EditText companyIdEdit;

	@ViewInject(R.id.order_user_address)
	private LinearLayout addressLayout;

	@ViewInject(R.id.order_user_no_address)
	private TextView noAddressText;

	@ViewInject(R.id.order_user_address_name)
	private TextView nameText;
	@ViewInject(R.id.order_user_phone)
	private TextView phoneText;
	@ViewInject(R.id.order_user_address_detail)
	private TextView addressText;

	@ViewInject(R.id.invoice_content_edit)
	private EditText contentEdit;

	/**
	 * Invoice kind: true for personal, false for company. The two checkbox clicks flip it, and the
	 * company-only checks and fields depend on it.
	 */
	private boolean isPerson = true;
	/**
	 * Null until the default address arrives or one is picked; submit is refused while it is null.
	 */
	private AddressInfo addressInfo;
	/**
	 * Read from the launching intent; submit puts its id in the request, so the caller must supply
	 * it.
	 */
	private OrderDetail orderDetail;

	@Override
	protected boolean shouldCreateHandler() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderDetail = (OrderDetail) getIntent().getSerializableExtra("order");
		title.setText("发票信息");
		confirmText.setVisibility(View.VISIBLE);
		confirmText.setText("提交");
		// Asynchronous; the reply reaches handlerMessage, which fills the address block on
		// success.
		AddressManager.getInstance().getDefaultAddress(getHandler());

	}

	@Event({ R.id.title_back, R.id.title_right, R.id.invoice_persion_checkbox, R.id.invoice_company_checkbox,
			R.id.order_user_address_layout })
	private void viewClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			// Checks run in this order: address, content, company name, tax id. The first failure
			// shows its toast and stops the submit, and the last two apply only to company
			// invoices.
			if (addressInfo == null) {
				Toast.makeText(this, "请选择发票寄送地址!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(contentEdit.getText())) {
				Toast.makeText(this, "发票内容不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isPerson && TextUtils.isEmpty(companyEdit.getText())) {
				Toast.makeText(this, "请输入公司名称!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isPerson && TextUtils.isEmpty(companyIdEdit.getText())) {
				Toast.makeText(this, "请输入公司税号!", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject object = new JSONObject();
			try {
				object.put("id", orderDetail.id);
				object.put("invoiceNeed", 1);
				// For a personal invoice, both type and title are the fixed personal label; a
				// company invoice uses the typed company name as its title.
				object.put("invoiceType", isPerson ? "个人" : "企业");
				object.put("invoiceTitle", isPerson ? "个人" : companyEdit.getText().toString());
				object.put("invoiceContext", contentEdit.getText().toString());
				// Province, city and detail are joined with no separator, the same way the address
				// line is displayed.
				object.put("invoiceAddress", addressInfo.province + addressInfo.city + addressInfo.detail);
				object.put("invoiceUserName", addressInfo.name);
				object.put("invoiceUserPhone", addressInfo.phone);
				object.put("invoiceEN", companyIdEdit.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			OrderManager.getInstance().blagInvoice(object.toString(), getHandler());
			// The spinner is dismissed by handlerMessage on whichever reply arrives.
			showProgress();
			break;
		case R.id.invoice_persion_checkbox:
			isPerson = true;
			personalCheckBox.setImageResource(R.drawable.ic_gouxuan_active);
			companyCheckBox.setImageResource(R.drawable.ic_gouxuan_normal);
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			companyEdit.setVisibility(View.INVISIBLE);
			break;
		case R.id.invoice_company_checkbox:
			isPerson = false;
			personalCheckBox.setImageResource(R.drawable.ic_gouxuan_normal);
			companyCheckBox.setImageResource(R.drawable.ic_gouxuan_active);
			companyEdit.setVisibility(View.VISIBLE);
			break;
		case R.id.order_user_address_layout:
			Intent intent = new Intent(InvoiceActivity.this, SelectAddressActivity.class);
			// Passes the current address id, or an empty string if there is none, to the picker;
			// 4353 identifies its result in onActivityResult.
			intent.putExtra("selected", addressInfo == null ? "" : addressInfo.addressId);
			startActivityForResult(intent, 4353);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Called for every message, including the default-address reply that had no showProgress
		// before it.
		dismissProgress();
		switch (msg.what) {
		// default address loaded
		case Constant.MsgWhat.GET_DEFAULT_ADDRESS_SUCCESS:
			addressInfo = (AddressInfo) msg.obj;
			addressLayout.setVisibility(View.VISIBLE);
			noAddressText.setVisibility(View.GONE);
			nameText.setText(addressInfo.name);
			phoneText.setText(addressInfo.phone);
			addressText.setText(addressInfo.province + addressInfo.city + addressInfo.detail);
			break;
		// invoice request failed
		case Constant.MsgWhat.BLAG_INVOICE_FAILED:
			// The failure payload is the text to show.
			Toast.makeText(this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		// invoice request succeeded
		case Constant.MsgWhat.BLAG_INVOICE_SUCCESS:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of the picker leaves the current address
		// unchanged. On OK, the returned "address" extra replaces it and the block is redrawn as
		// for the default address.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 4353) {
				addressInfo = (AddressInfo) data.getSerializableExtra("address");
				addressLayout.setVisibility(View.VISIBLE);
				noAddressText.setVisibility(View.GONE);
				nameText.setText(addressInfo.name);
				phoneText.setText(addressInfo.phone);
				addressText.setText(addressInfo.province + addressInfo.city + addressInfo.detail);
			}
			break;
		default:
			break;
		}
	}

}
