/*
 * Runs the coin shop screen: it loads coin packages from the server, shows them in a list plus an
 * optional VIP offer, and takes the user through one of two payment paths. If the server marks the
 * type as "payline", a gateway URL opens in the browser, and the result comes back as a VIEW
 * intent read by handlePayLine. Otherwise the in-app billing helper is set up and owned items are
 * queried. A "begin_buy" request then gets a request code, the purchase flow is launched, and a
 * "settle" request reports the outcome. The purchase is consumed only after the server confirms
 * it. The steps share state through fields such as pid, SKU_PREMIUM, RC_REQUEST, last_purchase and
 * the *_send fields.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.util.IabHelperBazar;
import com.jaldafen.ozvbazdidgir.util.IabResult;
import com.jaldafen.ozvbazdidgir.util.Inventory;
import com.jaldafen.ozvbazdidgir.util.Purchase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.R;

public class buyCoinMyket extends MyActivity {

	/**
	 * Billing helper, rebuilt on each in-app purchase attempt by initBuyBazar and disposed in
	 * onDestroy; while it is null, onActivityResult reports the raw result to the server itself.
	 */
	IabHelperBazar mHelper;
	IabHelperBazar.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelperBazar.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	/**
	 * Reference to this activity for use inside the anonymous listeners and callables below.
	 */
	buyCoinMyket self;
	/**
	 * Product id of the package picked in onClick_buyCoin, sent as "pid" by both the begin-buy
	 * request and the payline URL.
	 */
	String pid = "";
	/**
	 * Coin count of the picked package, sent to the server as "value".
	 */
	int countBuyCoins = 0;
	
	
	LinearLayout ll_loading, getCoinBtn;

	// request code for the purchase flow, set from the server's req_code
	static int RC_REQUEST;
	/**
	 * Request code last seen in onActivityResult; getJsonEndBuy sends it as "req_code".
	 */
	int requestCode_global;

	// SKU of the product being bought
	static String SKU_PREMIUM = "";

	// Does the user have the premium upgrade?
	boolean mIsPremium;

	/**
	 * These three values are filled in by the purchase listener or the onActivityResult fallback,
	 * then read by getJsonEndBuy on the background thread, so they must be set before
	 * sendReqEndToServer runs.
	 */
	int errorCode_send;
	String jsonCode_send;
	String msg_send;
	LinearLayout ll_vip,ll_showCoin;
	/**
	 * When true, onKeyDown asks for confirmation instead of handling back normally.
	 */
	Boolean webviewOpen=false;
	/**
	 * Purchase to consume once the server answers payed=1 or "duplicate"; it comes from the
	 * inventory query or the purchase listener.
	 */
	Purchase last_purchase;
	/**
	 * Set true only after startSetup returns without throwing, so the next initBuyBazar knows
	 * there is an older helper to dispose.
	 */
	Boolean initBazar = false;
	/**
	 * "payline" sends purchases to the browser gateway; any other value uses in-app billing.
	 */
	String type_pay="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		// Must run first: it sets the content layout and assigns ll_loading, which the lines below
		// use.
		initLayout();
		
		LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
		ll_footer.setVisibility(View.GONE);

		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		 ll_showCoin = (LinearLayout) findViewById(R.id.ll_showCoin);
		 

			ll_vip.setVisibility(View.GONE);
      
		
		// The loading overlay stays up until the product request's callback calls enableAllBtn.
		ll_loading.setVisibility(View.VISIBLE);
		ll_showCoin.setVisibility(View.GONE);
		
		
		
		self = this;
		webviewOpen=false;
		last_purchase=null;
		
		int[] ids = { R.id.buy_coin_Num, R.id.buy_coin_top,
				R.id.vip_btn_buy,R.id.vip_txt_coin,R.id.vip_txt_desc,R.id.vip_txt_price,
				R.id.txt_history,R.id.txt_buycoin};
		this.setFont(ids);
		
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/bhoma0.ttf");
		((TextView) findViewById(R.id.vip_txt2)).setTypeface(tf);
		((TextView) findViewById(R.id.vip_txt1)).setTypeface(tf);
		
		
		
		disableMenu(R.id.ll_menu_buyCoin);
		
		// The request is built here but only sent after its callback is attached below.
		final PostRequest req = WebUtility.getReqGetBuyCoins(getBaseContext());
		
		ProgressBar mProgress =(ProgressBar)findViewById(R.id.progressBar2);
		

		mProgress.getIndeterminateDrawable().setColorFilter(Color.rgb(150,150,150), PorterDuff.Mode.MULTIPLY);	   


		Intent intent = getIntent();
		// A VIEW intent means the activity was reopened from the payment gateway's return link.
		// The product list request below still runs in that case.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri data = intent.getData();
			handlePayLine(data);
		}
		
		LinearLayout ll_go_history  = (LinearLayout) findViewById(R.id.ll_go_history);
		ll_go_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(buyCoinMyket.this,LogBuyCoin.class);
				intent.addFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				// Finishing keeps this screen out of the back stack when going to the purchase
				// history.
				finish();
				self.overridePendingTransition(0, 0);
				
			}
		});
		
		req.setCallBack(new Callable<Void>() {
			public Void call() throws Exception {
				// The overlay is hidden before getProduct, so it goes away even if getProduct
				// returns early on a bad product entry.
				enableAllBtn();
				getProduct(req);
				return null;
			}
		});

		req.run();
	}
	/**
	 * Reads the "payed" and "cc" query parameters. For example, ?payed=1&cc=250 stores 250 as the
	 * coin count, puts it in the label and shows the success popup. A missing "payed" counts as
	 * "0" and shows the failure popup. Both popups open GetCoins and finish this screen when
	 * closed.
	 */
	private void handlePayLine(Uri uri) {
		String payed=uri.getQueryParameter("payed");
		if (GlobalFunctions.isStringEmpty(payed))payed="0";
		
		String cc=uri.getQueryParameter("cc");
		
		if (!GlobalFunctions.isStringEmpty(cc)){
			GlobalFunctions.updateCoinsCount(getBaseContext(), Integer.parseInt(cc));
			updateLabelCoinCount();
			TextView tv= (TextView)findViewById(R.id.buy_coin_Num);
			tv.setText(cc);
		}
		
		
		if (payed.equals("1")){
			Callable<Void> onClose = new Callable<Void>() {
			       public Void call() throws Exception {
			    	   Intent intent = new Intent(buyCoinMyket.this, GetCoins.class);
			    	   startActivity(intent);
			    	   self.finish();
			    	   return null;
			       }
			   };
			GlobalFunctions.showPopup(getBaseContext(),  this, "خرید سکه", "خرید شما با موفقیت انجام شد", findViewById(R.id.ll_content),onClose);
		}else{
			Callable<Void> onClose = new Callable<Void>() {
			       public Void call() throws Exception {
			    	   Intent intent = new Intent(buyCoinMyket.this, GetCoins.class);
			    	   startActivity(intent);
			    	   self.finish();
			    	   return null;
			       }
			   };
			GlobalFunctions.showPopup(getBaseContext(),  this, "تراکنش ناموفق", "پرداخت موفقیت آمیز نبود.\nاگر وجه از حساب شما کسر شده است طی 24 ساعت آینده وچه پرداختی به حساب شما باز خواهد گشت.", findViewById(R.id.ll_content),onClose);
		}
		
	}
	/**
	 * Builds the screen from the server's key/value map: "type" picks the payment path, "msg"/"ta"
	 * go to the adapter, "msg_f" is shown as a popup, "f" holds the VIP offer, and "products"
	 * holds the package array.
	 */
	void getProduct(PostRequest req) {
		String msg="";
		String ta="";
		List<BuyCoinsData> list_lot_data = new ArrayList<BuyCoinsData>();
		if (req.outPutData.containsKey("type")){
			String ttt=req.outPutData.get("type");
			// type_pay is reset only when the key is present; if it is absent, the earlier value
			// is kept.
			type_pay="";
			if (ttt.equals("payline")){
				type_pay="payline";
			}
		}

		if (req.outPutData.containsKey("msg")){
			msg = req.outPutData.get("msg");
			// "ta" is read only when "msg" exists; otherwise both stay empty strings.
			ta = req.outPutData.get("ta");
		}
		if (req.outPutData.containsKey("msg_f")){
			String msg_f = req.outPutData.get("msg_f");
			GlobalFunctions
					.showPopupCustomBtnText(getBaseContext(), self, "", msg_f,
							findViewById(R.id.ll_content), null, "بستن",
							true);
		}
		String jsonString;
		// With a VIP offer the VIP card replaces the coin panel; without one, only the coin panel
		// is shown.
		if (req.outPutData.containsKey("f")){
			ll_vip.setVisibility(View.VISIBLE);
			JSONObject jsonObjectM = null;
			try {
				jsonObjectM = new JSONObject(req.outPutData.get("f"));
				final String vip_coin = getStringOfObject(jsonObjectM, "coins");
				final String vip_price = getStringOfObject(jsonObjectM, "price");
				final String vip_id = getStringOfObject(jsonObjectM, "id");
				String vip_msg = getStringOfObject(jsonObjectM, "msg");
				// getStringOfObject returns "" for a missing key, so an offer that lacks any of
				// the four fields hides the VIP card.
				if (GlobalFunctions.isStringEmpty(vip_coin) || GlobalFunctions.isStringEmpty(vip_price) || GlobalFunctions.isStringEmpty(vip_id) || GlobalFunctions.isStringEmpty(vip_msg)) {
					ll_vip.setVisibility(View.GONE);
				}else{
					TextView tv_vip_dec = (TextView) findViewById(R.id.vip_txt_desc);tv_vip_dec.setText(vip_msg);
					double f_price = Double.parseDouble(vip_price);
					// Groups digits in thousands, so a price of "25000" shows as "25,000" and
					// coins "1200" as "1,200".
					DecimalFormat formatter = new DecimalFormat("#,###");
					String final_price = formatter.format(f_price);
					TextView tv_vip_price = (TextView) findViewById(R.id.vip_txt_price);tv_vip_price.setText(final_price+" تومان");
					double f_coin=Double.parseDouble(vip_coin);
					String final_coin = formatter.format(f_coin);
					TextView tv_vip_coin = (TextView) findViewById(R.id.vip_txt_coin);tv_vip_coin.setText(final_coin);
					Button btn_vip_buy=(Button) findViewById(R.id.vip_btn_buy);
					btn_vip_buy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The VIP offer becomes a BuyCoinsData with prev_coins "0" and off
							// "no". It then takes the same purchase path as a list row.
							BuyCoinsData buyCoinsData= new  BuyCoinsData( vip_coin,"0",vip_price, vip_id,"no");
							onClick_buyCoin(buyCoinsData);
						}
					});
				}
			} catch (JSONException e) {
				ll_vip.setVisibility(View.GONE);
			}
		}else{
				ll_showCoin.setVisibility(View.VISIBLE);
		}
		// If "products" is missing or is not a JSON array, len stays 0 and the adapter gets an
		// empty list.
		jsonString = req.outPutData.get("products");
		JSONArray jsonArray = null;
		int len=0;
		try {
			  jsonArray = new JSONArray(jsonString);
			  len = jsonArray.length();
		} catch (JSONException e3) {	}
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = null;
				
				try {
					// An element that is not an object stops the method after a toast, before any
					// adapter is set.
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e3) {
					GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
					return;
				}	
				
				String coinCount;
				coinCount = getStringOfObject(jsonObject, "coins");
				String coinCountTakhfif;
				coinCountTakhfif = getStringOfObject(jsonObject, "prev_coins");
				String price;
				price = getStringOfObject(jsonObject, "price");
				String code_mahsul;
				code_mahsul = getStringOfObject(jsonObject, "id");
				String hasTakhfif;
				hasTakhfif = getStringOfObject(jsonObject, "off");

				// Argument order is coins, prev_coins, price, id, off; a missing field arrives as
				// "".
				BuyCoinsData buyCoinsData = new BuyCoinsData(coinCount,
						coinCountTakhfif, price, code_mahsul, hasTakhfif);

				list_lot_data.add(buyCoinsData);
				
			}
			
		
		ListView lv_getCoin=(ListView) findViewById(R.id.lv_coins);
		BuyCoinsMyketAdapter adp =  new BuyCoinsMyketAdapter(getBaseContext(),list_lot_data,self,msg,ta);
		lv_getCoin.setAdapter(adp);
	}

	/**
	 * Returns "" for a null object or a missing key; the task's version of this method returns
	 * "error" instead.
	 */
	private String getStringOfObject(JSONObject jsonObject, String string) {
		if (jsonObject==null)return "";
		try {
			return jsonObject.getString(string);
		} catch (JSONException e) {
			return "";
		}
	}
	/**
	 * Sends the settle request on a background task, using requestCode_global and the *_send
	 * fields.
	 */
	void sendReqEndToServer(){
		ReadJSONFeedTask rjft =  new ReadJSONFeedTask(this,"end_buy");
		rjft.execute("");
	}
	/**
	 * Records the request code for the settle request. With no helper, the raw INAPP_PURCHASE_DATA
	 * extra is Base64-encoded (the text "empty" when it is absent) and reported with error code 0.
	 * Otherwise the helper handles the result; if the helper does not handle it, super is called
	 * again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		requestCode_global=requestCode;
		super.onActivityResult(requestCode, resultCode, data);
		if (mHelper == null){
			String dataSend="";
			try {
				dataSend =  data.getStringExtra("INAPP_PURCHASE_DATA");
			}catch(Exception e){}
			
			if (dataSend==null || dataSend== "")dataSend="empty";
			jsonCode_send = Base64.encodeToString((dataSend).getBytes(), Base64.NO_WRAP);

			errorCode_send = 0;
			msg_send="with error handle manually";
			sendReqEndToServer();
		}else if ( mHelper != null && !mHelper.handleActivityResult(requestCode,
		        resultCode, data)) {
		    super.onActivityResult(requestCode, resultCode, data);
		}

	}
	/**
	 * Consumes the purchase asynchronously so the same SKU can be bought again; the result and any
	 * exception are ignored.
	 */
	private void MasrafSeke(Purchase purchase){
		
	
        try {
        	mHelper.consumeAsync(purchase,
                    new IabHelperBazar.OnConsumeFinishedListener() {
                      public void onConsumeFinished(Purchase purchase, IabResult result) {}
                    });
        }catch(Exception e){
        }

		  
	}

	/**
	 * Sets the layout, keeps the get-coin controls disabled, finds the loading overlay, and shows
	 * the stored coin count returned by updateLabelCoinCount.
	 */
	private void initLayout() {
		initBazar = false;
		setLayout(R.layout.buy_coin);
		initMainLayot();

		disableBtnGetCoin(true);

		ll_loading=(LinearLayout)findViewById(R.id.ll_buyCoins_loading); 
		getCoinBtn = (LinearLayout) findViewById(R.id.ll_coins_details);
		LinearLayout getCoinBtnClick = (LinearLayout) findViewById(R.id.ll_coins_details_click);
		getCoinBtnClick.setEnabled(false);
		getCoinBtn.setEnabled(false);
		TextView tv = (TextView) findViewById(R.id.buy_coin_Num);
		tv.setText(Integer.toString(updateLabelCoinCount()));
	}

	/**
	 * The only thing that marks "busy" here is the loading overlay; no buttons are changed.
	 */
	private void disableAllBtn() {
		ll_loading.setVisibility(View.VISIBLE);
		
	}
	private void enableAllBtn() {
		ll_loading.setVisibility(View.GONE);
	}

	/**
	 * Each purchase gets a new helper. Setup leads to an inventory query, and the inventory
	 * listener then calls startSendReqToBazar.
	 */
	private void initBuyBazar() {
		if (initBazar && mHelper!=null){
			mHelper.dispose();
			mHelper = null;
		}

		String public_key="YOUR_BAZAAR_PUBLIC_KEY";
		
		mHelper = new IabHelperBazar(this, public_key);

		mGotInventoryListener = new IabHelperBazar.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				// Is it a failure?
				if (result.isFailure()) {
					mIsPremium = false;
					last_purchase = null;

					startSendReqToBazar();
					return;
				}

				// An owned, unconsumed purchase of the same SKU is kept, so a later settle with
				// payed=1 or "duplicate" can consume it.
				mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
				last_purchase = inventory.getPurchase(SKU_PREMIUM);
				
				
				startSendReqToBazar();
				return;
			}
		};
		// Stores the response code and message, then Base64-encodes the purchase's original JSON.
		// A null purchase sends an encoded empty string. It then starts the settle request.
		mPurchaseFinishedListener = new IabHelperBazar.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,Purchase purchase) {
				last_purchase = purchase;
				String msg = result.getMessage();
				int res = result.getResponse();
				
				errorCode_send = res;
				msg_send=msg;
				String test="";
				if (purchase != null){
					
					String developerPayload =  purchase.getDeveloperPayload();
					String itemType =  purchase.getItemType();
					String orderId =  purchase.getOrderId();
					String originalJson =  test = purchase.getOriginalJson();
					String packageName =  purchase.getPackageName();
					int purchaseState =  purchase.getPurchaseState();
					long purchaseTime =  purchase.getPurchaseTime();
					String signature =  purchase.getSignature();
					String sku =  purchase.getSku();
					String token =  purchase.getToken();
					
				}
				// NO_WRAP keeps the encoded text on one line so it fits in a single query
				// parameter.
				String jsonOk = Base64.encodeToString(test.getBytes(),
						Base64.NO_WRAP);
				jsonCode_send=jsonOk;
				
				sendReqEndToServer();
				return;
			}
		};
		// If setup throws, a popup is shown, the overlay is hidden and initBazar stays false.
		try {
			mHelper.startSetup(new IabHelperBazar.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					if (!result.isSuccess()) {

					}

					// Setup finished; query the inventory of owned items.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		} catch (Exception e) {
			String mm = e.getMessage();
			GlobalFunctions.showPopup(getBaseContext(),
					self,
					getResources().getString(
							R.string.title_error_myket),
					getResources().getString(
							R.string.txt_error_noInstal_myket),
					findViewById(R.id.ll_content), null);
			enableAllBtn();

			return;
		}
		initBazar =true;
	}

	private void startSendReqToBazar() {
		ReadJSONFeedTask rjft =  new ReadJSONFeedTask(this,"begin_buy");
		rjft.execute("");
		
	}
	
	/**
	 * Example: tapping a package with id "p10" sets pid and SKU_PREMIUM to "p10" and shows the
	 * overlay. It then opens the gateway when type_pay is "payline" and starts in-app billing
	 * otherwise.
	 */
	public void onClick_buyCoin(BuyCoinsData buyCoinsData) {
		pid = SKU_PREMIUM = buyCoinsData.code_mahsul;
		disableAllBtn();
		countBuyCoins = buyCoinsData.getCoinCount();
		if (type_pay.equals("payline")){
			String coinVale;
			String coinCount = buyCoinsData.coinCount;
			if (buyCoinsData.hasTakhfif)
				coinVale = buyCoinsData.coinCountTakhfif;
			else
				coinVale = coinCount;
			sendReqBuyCoinToPayLine(coinVale);
			// The overlay is hidden at once because the payment goes on in the browser, and its
			// result comes back through a VIEW intent.
			enableAllBtn();
		}else {
			initBuyBazar();
		}
		
	}
	
	private void sendReqBuyCoinToPayLine(String coinVale) {
		sendReqBuyCoinToPayLineToBrowser();
	}
	/**
	 * Builds a GET URL on the server's users/buy.php with phone, tg_id, pid, value, gateway and
	 * fast, using GlobalFunctions.fixPingUrl for the query string.
	 */
	private String getUrlPayPayline(String coinVale) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		Map<String, String> kv = new HashMap<String, String>();

		String phone_num = GlobalFunctions.getPhone();
		String tg_id = GlobalFunctions.getUserId();

		kv.put("phone", phone_num);
		kv.put("tg_id", tg_id);
		kv.put("type", "buy");
		kv.put("pid", pid);
		kv.put("value", Integer.toString(countBuyCoins));
		kv.put("gateway","payline");
		kv.put("fast",coinVale);
		String urls = Configs.base_url()+ "users/buy.php?" + GlobalFunctions.fixPingUrl(kv, true);
		return urls;
	}
	private void sendReqBuyCoinToPayLineToBrowser() {
		String urls = getUrlPayPayline("0");
		// Opens the gateway URL in an external app via a VIEW intent.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(urls.replace("https://", "http://")));
		startActivity(i);
	}
	
	private void sendReqBuyCoinToBazar() {
		try {
			// RC_REQUEST comes from the server's req_code; the helper hands the result to
			// onActivityResult and then to mPurchaseFinishedListener.
			mHelper.launchPurchaseFlow(this , SKU_PREMIUM , RC_REQUEST ,mPurchaseFinishedListener, "payload-string");
		        }
		 catch (Exception e) {
			
			GlobalFunctions
			.showPopup(
					getBaseContext(),
					self,
					"خطا در پرداخت درون برنامه ای",
					"متاسفانه در مراحل پرداخت درون برنامه ای خطایی رخ داده است. اگر پرداخت با موفقیت انجام شده باشد کافه بازار ایمیل تایید خرید را برای شما فرستاده است. لطفا ایمیل تایید خرید به همراه یوزر اینستاگرام خود را برای ما بفرستید تا تعداد سکه های خریداری شده به حساب شما اضافه شود.",
					findViewById(R.id.ll_content), null);
			
			
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHelper != null){
			// Errors while disposing are ignored; the field is cleared either way.
			try{mHelper.dispose();}catch(Exception e){}
		}
		mHelper = null;
		
	}
	/**
	 * Runs one server call off the UI thread, chosen by do_action. onPostExecute then acts on the
	 * response's own "type" field, not on do_action.
	 */
	private class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
		buyCoinMyket parent;
		String do_action;

		public ReadJSONFeedTask(buyCoinMyket parent, String do_action) {
			this.parent = parent;
			this.do_action = do_action;
		}

		/**
		 * Any other action returns "", which onPostExecute treats as invalid JSON.
		 */
		protected String doInBackground(String... urls) {
			if (do_action.equals("begin_buy")) {
				return getJsonBeginBuyCoins();
			} else if (do_action == "end_buy") {
				return getJsonEndBuy();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObjectM = null;

			try {
				// An empty body from a non-200 answer or a network error fails here, so the user
				// gets a toast and the overlay is hidden.
				jsonObjectM = new JSONObject(result);
			} catch (JSONException e) {
				GlobalFunctions.MyToast_long(
						getResources().getString(R.string.error_noJson),
						getBaseContext());
				enableAllBtn();

				return;
			}

			String resultString;
			try {
				resultString = jsonObjectM.getString("result");
			} catch (JSONException e) {
				GlobalFunctions
						.MyToast_long(
								getResources().getString(
										R.string.error_no_string_in_json),
								getBaseContext());
				enableAllBtn();
				return;
			}

			// A "result" of "0" means the server rejected the request: an error popup is shown and
			// processing stops.
			if (resultString.equals("0")) {
				GlobalFunctions
						.showPopup(
								getBaseContext(),
								self,
								"خطا",
								"\u0645\u0634\u06a9\u0644\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u067e\u0648\u0644 \u06a9\u0633\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u064a \u0628\u0633\u062a\u0647 \u062e\u0631\u064a\u062f\u0627\u0631\u064a \u0634\u062f\u0647 \u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f.",
								findViewById(R.id.ll_content), null);
				enableAllBtn();
				return;
			}

			String r_type = "";
			try {
				r_type = jsonObjectM.getString("type");
			} catch (JSONException e) {
				GlobalFunctions
						.MyToast_long(
								getResources().getString(
										R.string.error_no_string_in_json),
								getBaseContext());
				enableAllBtn();
				return;
			}

			// "buy" answers carry the request code for the purchase flow; "settle" answers carry
			// the payment outcome and balance.
			if (r_type.equals("buy")) {
				parseJsonBeginBuy(jsonObjectM);
				return;

			} else if (r_type.equals("settle")) {
				parseJsonEndBuy(jsonObjectM);
				return;
			}

		}

		

		/**
		 * Needs "cc" and "payed"; if either is missing, it shows a toast and returns without
		 * changing the balance.
		 */
		private void parseJsonEndBuy(JSONObject jsonObjectM) {
			enableAllBtn();
			if (jsonObjectM == null) {
				GlobalFunctions.MyToast_long(
						getResources().getString(
								R.string.txt_error_result0),
						getBaseContext());
				return;
			}
			String cc;

			try {
				cc = jsonObjectM.getString("cc");
			} catch (JSONException e) {
				GlobalFunctions.MyToast_long(
						getResources().getString(
								R.string.txt_error_result0),
						getBaseContext());
				return;
			}

			String payed;

			try {
				payed = jsonObjectM.getString("payed");
			} catch (JSONException e) {
				GlobalFunctions.MyToast_long(
						getResources().getString(
								R.string.txt_error_result0),
						getBaseContext());
				return;
			}
			// Consuming only after the server confirms payment leaves an unconfirmed purchase
			// owned, so the next inventory query picks it up again.
			if (payed.equals("1")){
				 MasrafSeke_last();
					String title="خرید  موفق";
					String msg ="خرید سکه با موفقیت انجام شد.";
					GlobalFunctions.showPopup(getBaseContext(), self, title,msg, findViewById(R.id.ll_content), null);
			}
			else{
				String err_re = getStringOfObject(jsonObjectM, "error");
				// A "duplicate" answer consumes the purchase and returns before the balance is
				// updated.
				if (err_re.equals("duplicate")){
					GlobalFunctions.MyToast_long("لطفا مجددا سعی کنید", getBaseContext());
					MasrafSeke_last();
					return;
				}
				
				String state;
				try {
					state = jsonObjectM.getString("state");
				} catch (JSONException e) {
					GlobalFunctions.MyToast_long(
							getResources().getString(
									R.string.txt_error_result0),
							getBaseContext());
					return;
				}
				// Only state "-1" shows the failure popup; other states show nothing, but the
				// balance update below still runs.
				if (state.equals("-1")) {
					 String title="خرید ناموفق";
					 String msg ="درخواست شما موفقیت آمیز نبود. "
							 	+"در صورت کسر وجه از حساب شما،"
								+" مبلغ پرداختی در 48 ساعت"
							 	+" آینده به حساب شما باز خواهد گشت."+ 
							 	"درصورت بازنگشتن مبلغ پرداختی لطفا با ما تماس بگیرید.";
					GlobalFunctions.showPopup(getBaseContext(), self, title,msg, findViewById(R.id.ll_content), null);
				}
			}
			
			

			// cc is the balance the server reports. A non-numeric value goes to the catch, which
			// shows a toast, opens Login and finishes this screen.
			try {
				GlobalFunctions.updateCoinsCount(getBaseContext(),
						Integer.parseInt(cc));

				updateLabelCoinCount();
				updateCoinCountPage();
			} catch (Throwable e) {

				GlobalFunctions.MyToast_long("خرید شما با موفقیت انجام شد" ,
						getBaseContext());
				Intent intent = new Intent(parent, Login.class);
				startActivity(intent);
				parent.finish();
				return;
			}
		}
		public void MasrafSeke_last(){
			if ( last_purchase!=null)
				MasrafSeke(last_purchase);
		}

		/**
		 * Example: req_code "1234" sets RC_REQUEST to 1234, and the purchase flow is launched with
		 * that code. A missing req_code shows a toast and hides the overlay.
		 */
		private void parseJsonBeginBuy(JSONObject jsonObjectM) {
			
			if (jsonObjectM == null) {
				GlobalFunctions.MyToast_long(
						getResources().getString(
								R.string.txt_error_result0),
						getBaseContext());
				enableAllBtn();
				return;
			}

			String reqCode;
			try {
				reqCode = jsonObjectM.getString("req_code");
			} catch (JSONException e) {
				GlobalFunctions.MyToast_long(
						getResources().getString(
								R.string.txt_error_result0),
						getBaseContext());
				enableAllBtn();
				return;
			}
			RC_REQUEST = Integer.parseInt(reqCode);
			parent.sendReqBuyCoinToBazar();


		}

		/**
		 * Returns the text "error" for a null object or missing key, so a missing "error" field
		 * never matches "duplicate".
		 */
		private String getStringOfObject(JSONObject jsonObject,String keyString) {
			if (jsonObject==null)return "error";
			try {
				return jsonObject.getString(keyString);
			} catch (JSONException e) {
				return "error";
			}
		}

	}

	/**
	 * Called from the task's background thread. It returns the body lines joined without line
	 * breaks, or "" on a non-200 status or any exception.
	 */
	public String getJsonBeginBuyCoins() {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();

		Map<String, String> kv = new HashMap<String, String>();

		String phone_num = GlobalFunctions.getPhone();
		String tg_id = GlobalFunctions.getUserId();

		kv.put("phone", phone_num);
		kv.put("tg_id", tg_id);
		kv.put("type", "buy");
		kv.put("pid", pid);
		kv.put("value", Integer.toString(countBuyCoins));
		String urls = Configs.base_url()+ "users/buy.php?" + GlobalFunctions.fixPingUrl(kv,true);

		
		HttpGet httpGet = new HttpGet(urls);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line breaks, which does not affect the JSON parsing.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (Exception e) {

		}
		return builder.toString();
	}
	/**
	 * Sends the settle report with request code, billing response code, message and encoded
	 * purchase JSON, plus the fixed "market" and "newmt" values.
	 */
	public String getJsonEndBuy() {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();

		Map<String, String> kv = new HashMap<String, String>();

		String phone_num = GlobalFunctions.getPhone();
		String tg_id = GlobalFunctions.getUserId();

		kv.put("phone", phone_num);
		kv.put("tg_id", tg_id);
		kv.put("type", "settle");
		kv.put("req_code",Integer.toString(requestCode_global));
		kv.put("error_code",Integer.toString(errorCode_send));
		kv.put("result_msg", msg_send);
		kv.put("json",jsonCode_send);
		kv.put("market","bazar");
		kv.put("newmt","1");
		
		String urls = Configs.base_url()+ "users/buy.php?" + GlobalFunctions.fixPingUrl(kv,true);
		// Any space still left in the built URL becomes an underscore before the request is made.
		urls = urls.replace(' ', '_');
		
		HttpGet httpGet = new HttpGet(urls);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (Exception e) {

		}
		return builder.toString();
	}
	public void updateCoinCountPage() {

		// Shows the stored coin count, which parseJsonEndBuy has just updated from "cc".
		int coinsCount = GlobalFunctions.getNumberOfCoins(getBaseContext());
		TextView tv = (TextView) findViewById(R.id.buy_coin_Num);
		tv.setText(Integer.toString(coinsCount));
	}
	/**
	 * Hides the payment panel, loads a blank page into the web view and clears webviewOpen so back
	 * works normally again.
	 */
	private void closeWebview() {
		LinearLayout ll_loading = (LinearLayout) findViewById(R.id.ll_pay);
		ll_loading.setVisibility(View.GONE);
		webviewOpen=false;
		WebView wv = (WebView) findViewById(R.id.wv_pay);
		wv.loadUrl("about:blank");
		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 

		// While the flag is set, back opens a confirmation popup whose action calls closeWebview.
		// The super call is skipped, so no default back handling runs here.
		if (webviewOpen){
			Callable<Void> onClose = new Callable<Void>() {
			       public Void call() throws Exception {
			    	   closeWebview();
			    	   return null;
			       }
			   };
			     
			GlobalFunctions.showPopup2b(getBaseContext(), self, "", 
					"\u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644 \u062e\u0631\u064a\u062f \u0633\u0643\u0647 \u0647\u0633\u062a\u064a\u062f\u060c"
						+" \u0622\u064a\u0627 \u0645\u0637\u0645\u0626\u0646 \u0628\u0647 \u0644\u063a\u0648 \u0639\u0645\u0644\u064a\u0627\u062a \u0647\u0633\u062a\u064a\u062f\u061f", 
						findViewById(R.id.ll_content), null,onClose, "\u062e\u064a\u0631", "\u0644\u063a\u0648 \u062e\u0631\u06cc\u062f");
			return false;
		}
		
		// Otherwise passes the key to MyActivity's overload with the "backEnable" argument.
		return super.onKeyDown(keyCode, event, "backEnable");
    }
}
