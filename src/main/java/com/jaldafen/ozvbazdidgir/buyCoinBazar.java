/*
 * Shows coin packages fetched from the server and sells them, either through the in-app billing
 * helper or by opening a payment page in the browser. onCreate builds the screen, handles a
 * returning VIEW intent that carries a payment result, and runs a PostRequest whose callback,
 * getProduct, fills the VIP offer and the product list. A product click stores its SKU in
 * SKU_PREMIUM and pid, then initBuyBazar sets up the helper and queries inventory, and a
 * "begin_buy" ReadJSONFeedTask gets a request code from the server before launchPurchaseFlow runs.
 * The purchase listener or onActivityResult fills the *_send fields, and an "end_buy" task reports
 * them as a "settle" request. These asynchronous steps share state only through fields, so each
 * field must be set before the task that reads it starts.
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

public class buyCoinBazar extends MyActivity {
	/**
	 * Disabled in initLayout and never enabled again in this class.
	 */
	private LinearLayout getCoinBtn;
	/**
	 * Points to this activity so anonymous listeners and the inner task can finish it, start
	 * activities from it and use it as the popup parent.
	 */
	buyCoinBazar self;
	/**
	 * Static, so every instance shares it; set from the clicked product's code_mahsul and read
	 * both by the inventory listener and by launchPurchaseFlow.
	 */
	static String SKU_PREMIUM = "";
	/**
	 * Same SKU as SKU_PREMIUM, sent as "pid" in the begin-buy request and in the gateway URL.
	 */
	String pid = "";
	/**
	 * Base64 (NO_WRAP) of the purchase JSON, or of the word "empty" on the manual path; sent as
	 * "json" in the settle request.
	 */
	String jsonCode_send;
	/**
	 * Request code returned by the server as "req_code"; it is passed to launchPurchaseFlow, so
	 * onActivityResult receives the same value and sends it back as req_code.
	 */
	static int RC_REQUEST;

	/**
	 * Coin count of the selected package, sent as "value" in the begin-buy and gateway requests.
	 */
	int countBuyCoins = 0;
	// The helper object
	IabHelperBazar mHelper;

	/**
	 * Set by the inventory listener to whether SKU_PREMIUM is already owned.
	 */
	boolean mIsPremium;

	/**
	 * Billing response code from the purchase result, or 0 when onActivityResult reports without a
	 * helper.
	 */
	int errorCode_send;
	String msg_send;
	/**
	 * webviewOpen makes the back key ask for confirmation; initBazar records that initBuyBazar
	 * finished, so the next call disposes the old helper before making a new one.
	 */
	Boolean webviewOpen = false, initBazar = false;
	/**
	 * The purchase consumed after a successful or duplicate settle; it comes from the inventory
	 * query or from the purchase listener.
	 */
	Purchase last_purchase;

	/**
	 * Request code of the most recent onActivityResult, sent as "req_code" when settling.
	 */
	int requestCode_global;

	/**
	 * Loading view; disableAllBtn and enableAllBtn only toggle its visibility.
	 */
	LinearLayout ll_loading;
	LinearLayout ll_vip;
	LinearLayout ll_showCoin;

	/**
	 * Both listeners are rebuilt on every initBuyBazar call and hold no state of their own.
	 */
	IabHelperBazar.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelperBazar.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	/**
	 * "payline" when the server's product response says so, which sends purchases to the browser
	 * gateway; any other value uses the billing helper.
	 */
	String type_pay = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initLayout must run first because it sets the content view and assigns ll_loading, which
		// the next lines use.
		super.onCreate(savedInstanceState);

		initLayout();

		LinearLayout ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
		ll_footer.setVisibility(View.GONE);

		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		ll_showCoin = (LinearLayout) findViewById(R.id.ll_showCoin);
		// Only the loading view shows until getProduct decides between the VIP block and the coin
		// list.
		ll_vip.setVisibility(View.GONE); ll_loading.setVisibility(View.VISIBLE); ll_showCoin.setVisibility(View.GONE);

		self = this;
		webviewOpen = false;
		last_purchase = null;

		int[] r = { R.id.buy_coin_Num, R.id.buy_coin_top, R.id.vip_btn_buy,
				R.id.vip_txt_coin, R.id.vip_txt_desc, R.id.vip_txt_price,R.id.txt_history,R.id.txt_buycoin };
		setFont(r);

		Typeface b = Typeface.createFromAsset(getAssets(), "fonts/bhoma0.ttf");
		((TextView)findViewById(R.id.vip_txt2)).setTypeface(b);
		((TextView)findViewById(R.id.vip_txt1)).setTypeface(b);



		disableMenu(R.id.ll_menu_buyCoin);


		// The request is built here but only run at the end, after its callback is attached.
		final PostRequest req = WebUtility.getReqGetBuyCoins(getBaseContext());

		ProgressBar p = (ProgressBar)findViewById(R.id.progressBar2);
		p.getIndeterminateDrawable().setColorFilter(Color.rgb(150, 150, 150),PorterDuff.Mode.MULTIPLY);



		Intent i = this.getIntent();
		Uri data = i.getData();
		// A VIEW intent means the activity was opened from a link, which carries the result of a
		// browser gateway payment in its query parameters.
		if (Intent.ACTION_VIEW.equals(i.getAction()))
			handlePayLine(data);

		LinearLayout ll_goHistory=(LinearLayout)findViewById(R.id.ll_go_history);
		ll_goHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(buyCoinBazar.this, LogBuyCoin.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(in);
				// finish followed by overridePendingTransition(0,0) swaps to the history screen
				// with no transition animation.
				finish();
				self.overridePendingTransition(0,0);

			}
		});

		req.setCallBack(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Runs when the product request finishes: it hides the loader, then builds the
				// lists from req.outPutData.
				enableAllBtn(); getProduct(req); return null;
			}
		});

		req.run();
	}

	private void handlePayLine(Uri data)
	{
		// A missing "payed" counts as "0", so the failure popup shows unless the link says exactly
		// "1".
		String payed = data.getQueryParameter("payed");
		if(GlobalFunctions.isStringEmpty(payed))
			payed = "0";

		String cc = data.getQueryParameter("cc");

		if(!GlobalFunctions.isStringEmpty(cc)) {
			// For cc=120 the stored coin count and both labels become 120; a non-numeric cc makes
			// parseInt throw, and nothing here catches it.
			int counter = Integer.parseInt(cc);

			GlobalFunctions.updateCoinsCount(getBaseContext(), counter);
			updateLabelCoinCount();

			TextView t = (TextView) findViewById(R.id.buy_coin_Num);
			t.setText(cc);
		}
		if(payed.equals("1")) {


			// Both outcomes use the same callback: dismissing the popup opens GetCoins and closes
			// this screen.
			Callable<Void> clk = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					startActivity(new Intent(buyCoinBazar.this,GetCoins.class));
					self.finish();
					return null;
				}
			};

			GlobalFunctions.showPopup(getBaseContext(), buyCoinBazar.this, "خرید سکه","خرید شما با موفقیت انجام شد", findViewById(R.id.ll_content), clk);
		}
		else
		{
			Callable<Void> clk = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					startActivity(new Intent(buyCoinBazar.this,GetCoins.class));
					self.finish();
					return null;
				}
			};
			GlobalFunctions.showPopup(getBaseContext(), buyCoinBazar.this, "تراکنش ناموفق", "پرداخت موفقیت آمیز نبود.\n" +
					"اگر وجه از حساب شما کسر شده است طی 24 ساعت آینده وچه پرداختی به حساب شما باز خواهد گشت.", findViewById(R.id.ll_content), clk);
		}

	}

	void getProduct(PostRequest req)
	{
		//the data finished to load
		List<BuyCoinsData> lc = new ArrayList<BuyCoinsData>();

		String s;
		JSONObject json;
		String  msg = "";
		String ta = "";

		// type_pay changes only when the response has a "type" key; otherwise it keeps the value
		// from an earlier load.
		if(req.outPutData.containsKey("type"))
		{
			s = req.outPutData.get("type");
			type_pay = "";
			if(s.equals("payline"))
				type_pay = "payline";
		}


		if(req.outPutData.containsKey("msg")) {

			msg = req.outPutData.get("msg");

			// "ta" is read only when "msg" exists; both go to the list adapter and stay ""
			// otherwise.
			ta = req.outPutData.get("ta");
		}

		if(req.outPutData.containsKey("msg_f"))
			GlobalFunctions.showPopupCustomBtnText(getBaseContext(), self, "",
					req.outPutData.get("msg_f"), findViewById(R.id.ll_content), null , "بستن" , true);



		// Key "f" holds the VIP offer as JSON; when it is present, the plain coin block
		// ll_showCoin is never made visible.
		if(req.outPutData.containsKey("f"))
		{

			ll_vip.setVisibility(View.VISIBLE);
			try {
				json = new JSONObject(req.outPutData.get("f"));
			} catch (JSONException e) {
				// A parse failure leaves json null, so getStringOfObject returns "" for every
				// field and the empty check below hides the block again.
				json = null;
				ll_vip.setVisibility(View.GONE);
			}
			String vip_coin = getStringOfObject(json,"coins");
			String vip_price = getStringOfObject(json,"price");
			String vip_id = getStringOfObject(json,"id");
			String vip_desc= getStringOfObject(json,"msg");
			// The VIP block shows only when coins, price, id and msg are all non-empty.
			if(GlobalFunctions.isStringEmpty(vip_coin)||
					GlobalFunctions.isStringEmpty(vip_price)||
					GlobalFunctions.isStringEmpty(vip_id)||
					GlobalFunctions.isStringEmpty(vip_desc)
					)
			{
				ll_vip.setVisibility(View.GONE);
			}
			else
			{

				TextView vip_txt_desc = (TextView) findViewById(R.id.vip_txt_desc);
				vip_txt_desc.setText(vip_desc);

				// A non-numeric price or coin count makes Double.parseDouble throw; it is not
				// caught in this method.
				double vip_price_n = Double.parseDouble(vip_price);


				TextView vip_txt_price = (TextView) findViewById(R.id.vip_txt_price);
				// "#,###" groups thousands and drops decimals; for example, 25000 shows as
				// "25,000" followed by the currency word.
				DecimalFormat formatter = new DecimalFormat("#,###");
				vip_txt_price.setText( formatter.format(vip_price_n) + " تومان");

				double vip_coin_n = Double.parseDouble(vip_coin);


				TextView vip_txt_coin = (TextView) findViewById(R.id.vip_txt_coin);
				DecimalFormat formatter2 = new DecimalFormat("#,###");
				vip_txt_coin.setText( formatter2.format(vip_coin_n) );


				Button btn_buy = (Button)findViewById(R.id.vip_btn_buy);

				btn_buy.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// The VIP offer is sold as an ordinary package with prev_coins "0" and off
						// "no", so it goes through the same onClick_buyCoin path.
						BuyCoinsData b = new BuyCoinsData(vip_coin,"0",vip_price,vip_id,"no");
						onClick_buyCoin(b);
					}
				});



			}

		}
		else {
			ll_showCoin.setVisibility(View.VISIBLE);

		}
		s = req.outPutData.get("products");

		JSONArray products;
		int size;
		try {
			// A missing or malformed "products" value leaves size at 0, so the list gets an empty
			// adapter.
			products = new JSONArray(s);
			size = products.length();
		} catch (JSONException e1) {
			products = null;
			size = 0;
		}

		for (int i = 0; i < size; i++) {
			String coin_count = "";

			try {
				json = products.getJSONObject(i);
			} catch (JSONException e) {
				GlobalFunctions.MyToast_long(getResources().
						getString(R.string.error_no_string_in_json), getBaseContext());
				// One element that is not an object aborts the whole method, and the list adapter
				// is not replaced.
				return;
			}
			coin_count = getStringOfObject(json, "coins");
			String c = getStringOfObject(json, "prev_coins");
			String price = getStringOfObject(json, "price");
			String id = getStringOfObject(json, "id");
			String off = getStringOfObject(json, "off");

			lc.add(new BuyCoinsData(coin_count, c, price, id, off));
		}
		ListView l = (ListView) findViewById(R.id.lv_coins);
		// Clearing the adapter first drops the old adapter before the new one is attached.
		l.setAdapter(null);
		l.setAdapter(new BuyCoinsBazarAdapter(getBaseContext(), lc, self , msg,ta));
	}

	/**
	 * Called after a successful settle: it resets the same visibility state as onCreate and
	 * fetches the products again with the same callback.
	 */
	private void reloadBuyCoinPage() {


		ll_vip.setVisibility(View.GONE); ll_loading.setVisibility(View.VISIBLE); ll_showCoin.setVisibility(View.GONE);

		ListView l = (ListView) findViewById(R.id.lv_coins);
		l.setAdapter(null);

		final PostRequest req = WebUtility.getReqGetBuyCoins(getBaseContext());

		req.setCallBack(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				enableAllBtn(); getProduct(req); return null;
			}
		});

		req.run();


	}

	/**
	 * Returns "" for a null object or a missing key; the inner task has its own version that
	 * returns "error", which shadows this one inside the task.
	 */
	private String getStringOfObject(JSONObject j, String d) {
		if (j == null)
			return "";

		try {
			return j.getString(d);
		} catch (JSONException e) {
			return "";
		}

	}

	void sendReqEndToServer()
	{
		// Reads requestCode_global, errorCode_send, msg_send and jsonCode_send, so all of them
		// must be set before this call.
		new ReadJSONFeedTask(this , "end_buy").execute("");

	}

	// Called when the in-app purchase flow returns

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stored before any branch so the settle request always carries the latest request code.
		this.requestCode_global = requestCode;
		super.onActivityResult(requestCode, resultCode, data);

		// With no helper (for example after onDestroy has nulled it), the purchase extra is read
		// straight from the intent; a null intent throws inside the try and leaves jsonData as "".
		if(mHelper == null) {
			String jsonData = "";
			try {
				jsonData = data.getStringExtra("INAPP_PURCHASE_DATA");
			} catch (Exception e) {
			}

			// An empty result is reported as "empty" so the settle request still carries a json
			// value.
			if (jsonData == null || jsonData.isEmpty())

				jsonData = "empty";

			jsonCode_send = Base64.encodeToString(jsonData.getBytes(), Base64.NO_WRAP);


			this.errorCode_send = 0;
			this.msg_send = "with error handle manually";

			sendReqEndToServer();

		}

		else if (mHelper != null && !mHelper.handleActivityResult(requestCode,resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);			
		}
		
	}

	// Consumes the given purchase so it can be bought again

	private void MasrafSeke(Purchase p)
	{
		// Consumes asynchronously with an empty listener and ignores every exception, so a failed
		// consume leaves the purchase owned and it shows up again in the next inventory query.
		try{
			mHelper.consumeAsync(p, new IabHelperBazar.OnConsumeFinishedListener() {

				@Override
				public void onConsumeFinished(Purchase purchase,
						IabResult result) {

				}
			});
		}
		catch (Exception e)
	    {
			
		}	    	
	}

	private void initLayout() {

		// Cleared so that the first initBuyBazar call after a layout rebuild does not dispose a
		// helper.
		initBazar = false;

		setLayout(R.layout.buy_coin);
		initMainLayot();
		disableBtnGetCoin(true);

		ll_loading = (LinearLayout)findViewById(R.id.ll_buyCoins_loading);

		getCoinBtn = (LinearLayout) findViewById(R.id.ll_coins_details);

		LinearLayout getCoinBtn0 = (LinearLayout)findViewById(R.id.ll_coins_details_click);
		getCoinBtn0.setEnabled(false);
		getCoinBtn.setEnabled(false);

		TextView t = (TextView) findViewById(R.id.buy_coin_Num);
		// The label shows the count returned by updateLabelCoinCount.
		t.setText(Integer.toString(updateLabelCoinCount()));
	
		
	}

	private void disableAllBtn() {
		ll_loading.setVisibility(View.VISIBLE);
	}

	private void enableAllBtn() {
		ll_loading.setVisibility(View.GONE);
	}

	private void initBuyBazar()
	{
		// A repeat purchase disposes the previous helper before creating a new one, so only one
		// helper is bound at a time.
		if (initBazar) {
			if(mHelper!=null)
				mHelper.dispose();
			mHelper = null;

		}
		
		// The BASE64-encoded public key, used for verifying purchase signatures.
		String base64EncodedPublicKey =
				"YOUR_BAZAAR_RSA_PUBLIC_KEY";


		mHelper = new IabHelperBazar(this, base64EncodedPublicKey);


		// Listener that's called when we finish querying the items and subscriptions we own
		mGotInventoryListener = new IabHelperBazar.QueryInventoryFinishedListener() {
		   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

		      // On failure or success alike, the begin-buy request is sent, so a failed inventory
		      // query does not block the purchase; it only clears last_purchase.
		      if (result.isFailure()) {

		          // handle error here
		    	  mIsPremium = false;
					last_purchase = null;
		    	  startSendReqToBazar();
		   	  }
		      else
		      {
				  mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
				  // An already owned SKU_PREMIUM purchase becomes last_purchase, so a later settle
				  // can consume it; this is null when the SKU is not owned.
				  last_purchase = inventory.getPurchase(SKU_PREMIUM);
		      	
		    		  startSendReqToBazar();
		      }
		   }
		};
		
		mPurchaseFinishedListener  = new IabHelperBazar.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		   {
				// Stores the message, the response code and the original purchase JSON for
				// getJsonEndBuy; with no purchase the json is built from "".
				last_purchase = purchase;
				String msg = result.getMessage();
				int ec = result.getResponse();
				
				errorCode_send = ec;
				msg_send = msg;
				String jsonData = "";
				
				if(purchase != null)
				{
					String pd  = purchase.getDeveloperPayload();
					String t = purchase.getItemType(); 
					String orderId = purchase.getOrderId(); 
					jsonData = purchase.getOriginalJson(); 
					String pkg = purchase.getPackageName(); 
					int ps = purchase.getPurchaseState();
					long pt = purchase.getPurchaseTime(); 
					String sig = purchase.getSignature(); 
					String sku = purchase.getSku(); 
					String token = purchase.getToken(); 
				}
				
				
				
		        // The settle request is sent for cancelled and failed flows too, with the response
		        // code telling the server what happened.
		        jsonCode_send = Base64.encodeToString(jsonData.getBytes(), Base64.NO_WRAP);
				sendReqEndToServer();
		    	
		   }
		};
		
		try {
			 
			 mHelper.startSetup(new IabHelperBazar.OnIabSetupFinishedListener() {
		  			   public void onIabSetupFinished(IabResult result) 
		  			   {
		  		        	// Queries inventory whatever the setup result, so a failed setup shows
		  		        	// up as a failed inventory query.
		  		        	mHelper.queryInventoryAsync(mGotInventoryListener);
		  		      }
		  			  		   
		  		});
		 }
		catch(Exception e)
		{

			String error_msg = e.getMessage();
			// Compared against one exact error text; any other wording takes the generic branch.
			if (error_msg != null
					&& error_msg
							.equals("Not allowed to bind to service "
									+ "Intent { act=ir.cafebazaar.pardakht.InAppBillingService.BIND pkg=com.farsitel.bazaar }")) {
				// This branch does not return, so initBazar still becomes true below.
				GlobalFunctions.showPopup(getBaseContext(), self,
						"خطا در ارتباط با کافه بازار!",
						"برای خرید لطفا برنامه را حذف کرده و دوباره از کافه بازار  نصب کنید. همچنین حتما در حساب کاربری خود در برنامه بازار وارد شوید.",
						findViewById(R.id.ll_content), null);
			} else {
				
				GlobalFunctions.showPopup(getBaseContext(), self,
						getResources().getString(R.string.title_error_bazar),
						getResources().getString(R.string.txt_error_noInstal_bazar),
						findViewById(R.id.ll_content), null);
				enableAllBtn();
				// Returns without marking the helper as initialized, so the next call does not
				// dispose it.
				return;
			}


		}
		 
		 initBazar = true;
		
	}

	
	private void startSendReqToBazar()
	{
		new ReadJSONFeedTask(this , "begin_buy").execute("");
	}
	
	public void onClick_buyCoin(BuyCoinsData d)
	{
		// SKU and pid must be set before either path because both the begin-buy request and the
		// purchase flow read them.
		SKU_PREMIUM = d.code_mahsul;
		pid = SKU_PREMIUM;
		
		disableAllBtn();
		countBuyCoins = d.getCoinCount();
		if(type_pay.equals("payline"))
		{
			String pr = d.coinCount;
			// When the package has a discount, coinCountTakhfif is used instead of coinCount.
			if(d.hasTakhfif)
				pr = d.coinCountTakhfif;
				
			sendReqBuyCoinToPayLine(pr);
			// The loader is hidden at once because the gateway result comes back later, through a
			// VIEW intent handled by handlePayLine.
			enableAllBtn();
		}
		else
		{
			initBuyBazar();
		}


	}

	private void sendReqBuyCoinToPayLine(String price)

	{
		// Opens the browser gateway URL, which sendReqBuyCoinToPayLineToBrowser always builds with
		// fast set to "0".
		sendReqBuyCoinToPayLineToBrowser();
		
	}

	private String getUrlPayPayline(String price) {
		HttpClient httpClient = new DefaultHttpClient();
		Map<String, String> urlParam = new HashMap<String, String>();

		String phone = GlobalFunctions.getPhone();
		String user_id = GlobalFunctions.getUserId();

		urlParam.put("phone", phone);
		urlParam.put("tg_id", user_id);
		urlParam.put("type", "buy");
		urlParam.put("pid", pid);
		urlParam.put("value", Integer.toString(countBuyCoins));
		urlParam.put("gateway", "payline");
		urlParam.put("fast", price);
		urlParam.put("market", "bazar");

		// Sends the same keys as the begin-buy request, plus gateway, fast and market.
		String url = Configs.base_url() + "users/buy.php?"
				+ GlobalFunctions.fixPingUrl(urlParam, true);
		// Any https base URL is changed to plain http before it is opened.
		url = url.replace("https://", "http://");
		return url;
	}

	private void sendReqBuyCoinToPayLineToBrowser() {
		String url = getUrlPayPayline("0");
		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
		openUrlIntent.setData(Uri.parse(url));
		startActivity(openUrlIntent);
	}

	private void sendReqBuyCoinToBazar()
	{
		 String payload = "payload-string";
		   try
		   { 
			   // The server-supplied RC_REQUEST becomes the request code that onActivityResult
			   // later sees; the payload is a fixed string.
			   mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
					  mPurchaseFinishedListener, payload); 
		   }
		   catch(Exception e)
		   {
			   GlobalFunctions.showPopup(getBaseContext(), self,
					   "خطا در پرداخت درون برنامه ای",
                       "متاسفانه در مراحل پرداخت درون برنامه ای خطایی رخ داده است. اگر پرداخت با موفقیت انجام شده باشد کافه بازار ایمیل تایید خرید را برای شما فرستاده است. لطفا ایمیل تایید خرید به همراه یوزر اینستاگرام خود را برای ما بفرستید تا تعداد سکه های خریداری شده به حساب شما اضافه شود.",
					   findViewById(R.id.ll_content), null);
		   }
	}

	@Override
	public void onDestroy() {
	   super.onDestroy();
	   
	   if(mHelper!=null)
		{
	   		try
	   		{
	   			// Exceptions from dispose are ignored so that the helper is still nulled, which
	   			// makes any later onActivityResult take the manual reporting path.
	   			mHelper.dispose();
	   		}
	   		catch(Exception e)
	   		{
	   			
	   		}
			
		}
	    mHelper = null;
	}
	
	/**
	 * Runs on the task's background thread; it concatenates the response lines with no separators
	 * and returns "" on a non-200 status or any exception, which onPostExecute then fails to
	 * parse.
	 */
	public String getJsonBeginBuyCoins()
	{
		
		StringBuilder builder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		Map<String, String> urlParam = new HashMap<String, String>();

		String phone = GlobalFunctions.getPhone();
		String user_id = GlobalFunctions.getUserId();

		urlParam.put("phone", phone);
		urlParam.put("tg_id", user_id);
		urlParam.put("type", "buy");
		urlParam.put("pid", pid);
		urlParam.put("value", Integer.toString(countBuyCoins));
		String url = Configs.base_url() + "users/buy.php?"
				+ GlobalFunctions.fixPingUrl(urlParam, true);

		HttpGet httpGet = new HttpGet(url);

		try {

			HttpResponse response = httpClient.execute(httpGet);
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
		 }

		catch (Exception e)
		{

		}
		return builder.toString();
	}
	
	/**
	 * Settle counterpart of getJsonBeginBuyCoins, with the same threading, line joining and empty
	 * result on failure.
	 */
	public String getJsonEndBuy()
	{			
	    StringBuilder builder = new StringBuilder();
	    HttpClient httpClient = new DefaultHttpClient();

	    Map<String,String> urlParam = new HashMap<String, String>();

	    String phone = GlobalFunctions.getPhone();
	    String user_id = GlobalFunctions.getUserId();
	    
		urlParam.put("phone",phone);
		urlParam.put("tg_id", user_id);
		urlParam.put("type", "settle");
		urlParam.put("req_code",Integer.toString(requestCode_global ));
		urlParam.put("error_code",Integer.toString(errorCode_send));
		urlParam.put("result_msg",msg_send);
		urlParam.put("json",jsonCode_send);
		urlParam.put("market", "bazar");
		String url = Configs.base_url() + "users/buy.php?"+
				GlobalFunctions.fixPingUrl(urlParam, true);

		// Any literal space left in the built URL becomes "_" before the request is sent.
		url = url.replace(' ', '_');

		HttpGet httpGet = new HttpGet(url);


	    try {

	        HttpResponse response = httpClient.execute(httpGet);
	        StatusLine statusLine = response.getStatusLine();
	        int statusCode = statusLine.getStatusCode();
	        if (statusCode == 200)
	        { 
	            HttpEntity entity = response.getEntity();
	            InputStream content = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	            String line; 
	            while((line = reader.readLine()) != null) 
		            builder.append(line);
	        }
	     } 
	
	     catch (Exception e)
	     {

	     }
	    return builder.toString();
	}	
	
	/**
	 * One-shot task: "begin_buy" and "end_buy" choose the request, and onPostExecute sends the
	 * reply by its "type" field to the matching parser on the UI thread.
	 */
	private class ReadJSONFeedTask extends AsyncTask<String, Void, String>
	{
		buyCoinBazar parent;
		String do_action;
		public ReadJSONFeedTask(buyCoinBazar buyCoinBaazar , String action)
		{
			parent = buyCoinBaazar;
			do_action = action;
			
		}
	    protected String doInBackground(String... urls) 
	    {
	    	if(do_action.equals("begin_buy"))
	    			return getJsonBeginBuyCoins();
	    	
	    	else if(do_action=="end_buy")
	        	return getJsonEndBuy();
	    	
	    	else return"";
		}	
	    
	    /**
	     * Each parse failure shows a toast, hides the loader and stops, so resJ is never null when
	     * the parsers are reached.
	     */
	    protected void onPostExecute(String json) 
	    {
	    	
	    	JSONObject resJ; String res;

			try {

				resJ = new JSONObject(json);

			} catch (JSONException e1) {
				GlobalFunctions.MyToast_long(buyCoinBazar.this.getResources()
						.getString(R.string.error_noJson),
						getBaseContext());
				enableAllBtn();
				return;
			}

			try {

				res = resJ.getString("result");

			} catch (JSONException e1) {
				GlobalFunctions.MyToast_long(buyCoinBazar.this.getResources()
						.getString(R.string.error_no_string_in_json),
						getBaseContext());
				enableAllBtn();
				return;
			}
			
	    	// result "0" means the server rejected the operation; the popup's first button opens
	    	// HelpWebView with "post/pays".
	    	if(res.equals("0"))
			{
	    		 Callable<Void> clk = new Callable<Void>() {
		        	    @Override
		        	    public Void call() throws Exception {
		        	        Intent i = new Intent(buyCoinBazar.this , HelpWebView.class);
			         		i.putExtra("login", "post/pays");
			         		self.startActivity(i);
		        	        return null;
		        	    }
		        	};

				GlobalFunctions.showPopup2b(
						getBaseContext(),
						buyCoinBazar.this,
						"",
						"\u0645\u0634\u06a9\u0644\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u067e\u0648\u0644 \u06a9\u0633\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 "
								+ "\u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u064a \u0628\u0633\u062a\u0647 \u062e\u0631\u064a\u062f\u0627\u0631\u064a \u0634\u062f\u0647 \u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f\u060c \u0627\u06af\u0631 \u0633\u06a9\u0647\u200c\u0647\u0627 \u0627\u0636\u0627\u0641\u0647 \u0646\u0634\u062f \u0631\u0627\u0647\u0646\u0645\u0627 \u0631\u0627 \u0645\u0637\u0627\u0644\u0639\u0647 \u06a9\u0646\u06cc\u062f.",
								findViewById(R.id.ll_content), clk, null, "راهنما", "بستن");
				
				enableAllBtn();
				
				return;
			}
			
			
			try {
		           res = resJ.getString("type");
			} catch (JSONException e11) {
				GlobalFunctions.MyToast_long(buyCoinBazar.this.getResources()
						.getString(R.string.error_no_string_in_json),
						getBaseContext());
				enableAllBtn();
				return;
			}

			// Any type other than "buy" or "settle" does nothing, and the loader stays visible.
			if(res.equals("buy"))
	    	{
				parseJsonBeginBuy(resJ);
	    		return;
	    	}
	    	
	    	else if(res.equals("settle"))
	    	{
				parseJsonEndBuy(resJ);
	    		return;
	    	}
		}
		
		private void parseJsonEndBuy(JSONObject resJ) {
			

			// Hidden first, so every early return below leaves the screen usable.
			enableAllBtn();
			
			if(resJ== null) {
				GlobalFunctions.MyToast_long( buyCoinBazar.this.getResources().getString(R.string.txt_error_result0)
				, getBaseContext());
				return ;
			}

			String counter;
			try {
				counter = resJ.getString("cc");
			} catch (JSONException e) {

				GlobalFunctions.MyToast_long( buyCoinBazar.this.getResources().getString(R.string.txt_error_result0)
				, getBaseContext());
				return ;
			}
			
			String payed;
			try {
				payed = resJ.getString("payed");
			} catch (JSONException e) {

				GlobalFunctions.MyToast_long( buyCoinBazar.this.getResources().getString(R.string.txt_error_result0)
				, getBaseContext());
				return ;
			}
			
			// "1" consumes the stored purchase so the SKU can be bought again; dismissing the
			// success popup reloads the product list.
			if(payed.equals("1"))
			{

				MasrafSeke_last();

				Callable<Void> clk = new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						reloadBuyCoinPage();
						return null;
					}
				};

				GlobalFunctions.showPopup(getBaseContext(), buyCoinBazar.this, "خرید  موفق"
				, "خرید سکه با موفقیت انجام شد."
				, findViewById(R.id.ll_content),clk);
			}
			else
			{
				String error = getStringOfObject(resJ,"error");
				// A duplicate settle also consumes the purchase, but returns before the coin count
				// is updated; a missing "error" key reads as "error" and does not match.
				if(error.equals("duplicate"))
				{
					GlobalFunctions.MyToast_long("لطفا مجددا سعی کنید",getBaseContext());
					MasrafSeke_last();
					return ;
				}

				String state;
				try {
					state = resJ.getString("state");
				} catch (JSONException e) {

					GlobalFunctions.MyToast_long( buyCoinBazar.this.getResources().getString(R.string.txt_error_result0)
					, getBaseContext());
					return ;
				}
				
				
				// Only state "-1" shows a failure popup; other states pass silently to the coin
				// update.
				if(state.equals("-1"))
				{
					GlobalFunctions.showPopup(getBaseContext(), self, "خرید ناموفق", "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0645\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0622\u0645\u06cc\u0632 \u0646\u0628\u0648\u062f. \u062f\u0631 \u0635\u0648\u0631\u062a \u06a9\u0633\u0631 \u0648\u062c\u0647 \u0627\u0632 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627\u060c \u0645\u0628\u0644\u063a \u067e\u0631\u062f\u0627\u062e\u062a\u06cc \u062f\u0631 48 \u0633\u0627\u0639\u062a \u0622\u06cc\u0646\u062f\u0647 \u0628\u0647 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627\u0632 \u062e\u0648\u0627\u0647\u062f \u06af\u0634\u062a.\u062f\u0631\u0635\u0648\u0631\u062a \u0628\u0627\u0632\u0646\u06af\u0634\u062a\u0646 \u0645\u0628\u0644\u063a \u067e\u0631\u062f\u0627\u062e\u062a\u06cc \u0644\u0637\u0641\u0627 \u0628\u0627 \u0645\u0627 \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f."
							, findViewById(R.id.ll_content), null);
					
											
				}
				
				
				
			}

			// The server's "cc" becomes the stored coin count on every non-duplicate path; if it
			// is not an integer, the user is sent to Login and this screen closes.
			try {
				GlobalFunctions.updateCoinsCount(getBaseContext(), Integer.parseInt(counter));
				updateLabelCoinCount();
				updateCoinCountPage();
			}			
			catch(Throwable e222)
			{
				GlobalFunctions.MyToast_long( "خرید شما با موفقیت انجام شد"
						, getBaseContext());

				Intent i = new Intent(parent, Login.class);
				startActivity(i);
				parent.finish();
				
			}
		}

		public void MasrafSeke_last()
		{
			// Does nothing when no purchase was recorded.
			if(last_purchase!=null) MasrafSeke(last_purchase);

		}

		private void parseJsonBeginBuy(JSONObject resJ) {

			if(resJ== null) {
				GlobalFunctions.MyToast_long( buyCoinBazar.this.getResources().getString(R.string.txt_error_result0)
				, getBaseContext());
				enableAllBtn();
				return ;
			}

			String req;
			try {
				req = resJ.getString("req_code");
			} catch (JSONException e) {
				GlobalFunctions.MyToast_long( buyCoinBazar.this.getResources().getString(R.string.txt_error_result0)
				, getBaseContext());

				enableAllBtn();

				return ;
			}
							
			// A non-numeric req_code makes parseInt throw here, before the purchase flow launches.
			RC_REQUEST = Integer.parseInt(req);

			sendReqBuyCoinToBazar();
			
		}
		
		private String getStringOfObject(JSONObject j , String d)
		{
			if(j == null)
				return "error";
			
			try {
				return j.getString(d);
			} catch (JSONException e) {
				return "error";
			}
		
		}


		
	}


	/**
	 * Refreshes the on-page count from the stored value that parseJsonEndBuy just saved.
	 */
	public void updateCoinCountPage()
	{
		int count = GlobalFunctions.getNumberOfCoins(getBaseContext());
		String s = Integer.toString(count);
		TextView tc = (TextView) findViewById(R.id.buy_coin_Num);
		tc.setText(s);
		
	}
	
	
	private void closeWebview()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pay);
		ll.setVisibility(View.GONE);
		webviewOpen = false;

		WebView w = (WebView)findViewById(R.id.wv_pay);
		
		// Loading about:blank clears the page the WebView was showing.
		w.loadUrl("about:blank");

       
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(webviewOpen) {

			// The callback is given as the popup's second action, so only that button closes the
			// payment view.
			Callable<Void> clk = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					closeWebview();
					return null;
				}
			};
			GlobalFunctions.showPopup2b(
					getBaseContext(),
					buyCoinBazar.this,
					"",
					"\u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644 \u062e\u0631\u064a\u062f \u0633\u0643\u0647 \u0647\u0633\u062a\u064a\u062f\u060c \u0622\u064a\u0627 \u0645\u0637\u0645\u0626\u0646 \u0628\u0647 \u0644\u063a\u0648 \u0639\u0645\u0644\u064a\u0627\u062a \u0647\u0633\u062a\u064a\u062f\u061f",
					findViewById(R.id.ll_content), null, clk, "\u062e\u064a\u0631", "\u0644\u063a\u0648 \u062e\u0631\u06cc\u062f");

			// Returns false without calling the superclass, so the back key does nothing else
			// while the payment view is open.
			return false;
		}
		// Otherwise the key goes to MyActivity's three-argument handler with "backEnable".
		return super.onKeyDown(keyCode, event, "backEnable");

	}	
}
