/*
 * Lets the user pick a public channel by address or from a server-kept history, resolve it over
 * the tgnet connection, and open GetOzvChannel with its details. A lookup runs gotoGetOzvCh
 * (contacts search), falls back to gotoGetOzvChTry2 (username resolve), then getFullChannel for
 * the participant count and invite link. All paths end in validateChannel, which either starts the
 * next activity or shows an error and, for a known ch_id, reports it to the server. The shared
 * fields sendReq, curentMember and pl carry state between these async steps, and ll_loading and
 * btn_getOzv are shown and re-enabled once each path ends.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.LogGetOzvHistoryAdapter;
import com.jaldafen.ozvbazdidgir.adapter_data.GetOzvHistory_data;
import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class GetOzv extends MyActivity
{
	LinearLayout btn_getOzv ;
	LinearLayout ll_loading;
	EditText et_chName ;
	/**
	 * Participant count from the last full-channel fetch; -1 means it was not fetched, and it is
	 * passed on as the string "-1" in that case.
	 */
	int curentMember = -1;
	/**
	 * Invite link from the last full-channel fetch, or empty when the response had none or the
	 * fetch failed.
	 */
	String pl = "";
	GetOzv self ;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before anything else here because it inflates the layout and assigns
		// ll_loading, which onResume and the lookup paths rely on.
		initLayout();
		
		self = this ;
		
		disableBtnGetFollower(false);
		
		// Assigns et_chName and btn_getOzv; onResume later touches btn_getOzv, so this has to run
		// during onCreate.
		this.init();
		// Tints the indeterminate spinner gray by multiplying its drawable with a color filter.
		ProgressBar pro_getOzv_loading = (ProgressBar)findViewById(R.id.getOzv_loading);
		pro_getOzv_loading.getIndeterminateDrawable().
		setColorFilter(Color.rgb(150, 150, 150),android.graphics.PorterDuff.Mode.MULTIPLY);
		
		this.setFont(R.id.txt_unfollow_header,R.id.txt_unfollow_header,R.id.txt_tg,R.id.txt_noCh,R.id.txt_history,R.id.txt_getOzv);
		

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Fetches the saved channel history and product price list each time the activity becomes
		// visible; the callback hides the spinner and hands the reply to getHistoryFinish.
		final PostRequest req = WebUtility.getReqGetHistoryGetOzv(this.getBaseContext(), "ozv");
		ll_loading.setVisibility(View.VISIBLE);
		req.setCallBack(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				ll_loading.setVisibility(View.GONE);
				getHistoryFinish(req);
				return null;
			}
		});
		req.run();
	}
	/**
	 * Entry point for a lookup; ch_id is empty when started from the input field and holds a
	 * numeric channel id otherwise, which switches matching from username to id; status_try is not
	 * read.
	 */
	public void gotoGetOzvCh(final String username,final String ch_id, int status_try)
	{
		ll_loading.setVisibility(View.VISIBLE);
		btn_getOzv.setEnabled(false);
		try
		{
			// Hides the soft keyboard; any failure is swallowed so the lookup still proceeds.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);

			View currentFocus = self.getCurrentFocus();
			if (currentFocus != null) 
			{
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
		catch (Throwable e)
		{
			
		}

		TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
		req.q = username;
		// Only up to five search hits are requested, so a channel outside them is found only
		// through the resolve fallback.
		req.limit = 5;
		// Arms the shared guard so only the first response after this send is handled; later
		// responses are dropped until another send sets it again.
		sendReq = true;
		ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate()
		{
			@Override public void run(final TLObject response, final TLRPC.TL_buffer error)
			{
				// Network callbacks arrive off the UI thread, so handling is posted to it before
				// views are touched.
				AndroidUtilities.runOnUIThread(new Runnable()
				{
					@Override public void run()
					{
						if (!sendReq)
						{
							return;
						}
						sendReq = false;
						
						if (error == null)
						{
							TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
							final ArrayList<TLRPC.User> users = res.users;
							final ArrayList<TLRPC.Chat> chats = res.chats;
							
							try
							{
								// Caches the returned users and chats locally; errors are ignored
								// because the lookup does not depend on the cache.
								MessagesController.getInstance(0).putChats(chats, false);
								MessagesStorage.getInstance(0).putUsersAndChats(users, chats, false, true);
								MessagesController.getInstance(0).putUsers(users, false);
							}
							catch (Throwable e)
							{
								
							}						
							
							
							if (chats.size() > 0 || users.size() > 0)
							{	
								if (chats.size() > 0)
								{
									// With a known ch_id, a hit counts only if its numeric id
									// equals ch_id exactly, for example "12345" against
									// Long.toString(12345).
									if (!GlobalFunctions.isStringEmpty(ch_id))
									{
										for (int i = 0 ; i < chats.size() ; i++)
										{
											String  id = Long.toString(chats.get(i).id);
											if (ch_id.equals(id))
											{
												getFullChannel(username, chats.get(i),ch_id);
												return ;
											}
										}
										// Every miss in this method, whether no matching chat,
										// only users, nothing found or an error, defers to the
										// username resolve instead of failing.
										gotoGetOzvChTry2(username,ch_id);
									}
									else
									{
										for (int i = 0 ; i < chats.size() ; i++)
										{
											String  id = chats.get(i).username;
											// Usernames are compared ignoring case, so input
											// "MyChan" matches a chat named "mychan"; chats with
											// no username are skipped.
											if (username!= null && id != null && username.toLowerCase().equals(id.toLowerCase()))
											{
												getFullChannel(username, chats.get(i),ch_id);
												return ;
											}
										}
										gotoGetOzvChTry2(username,ch_id);
										
									}
								}	
								else
								{
									gotoGetOzvChTry2(username,ch_id);
								}
							}
							else
							{
								gotoGetOzvChTry2(username,ch_id);
							}
						}
						else
						{
							gotoGetOzvChTry2(username,ch_id);
						}
					}
				});
			}
		}, ConnectionsManager.RequestFlagFailOnServerErrors);
		
	}
	/**
	 * Shared by both lookup methods; set before a send and cleared by the first callback that
	 * runs.
	 */
	boolean sendReq = false;
	public void gotoGetOzvChTry2(final String username,final String ch_id)
	{
		ll_loading.setVisibility(View.VISIBLE);
		btn_getOzv.setEnabled(false);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		View currentFocus = self.getCurrentFocus();
		if (currentFocus != null) 
		{
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}

		// Resolves the exact username rather than searching, as the second and last attempt.
		TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
		req.username = username;
		sendReq = true;
		ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate()
		{
			@Override public void run(final TLObject response, final TLRPC.TL_buffer error)
			{
				AndroidUtilities.runOnUIThread(new Runnable()
				{
					@Override public void run()
					{
						if (!sendReq)
						{
							return;
						}
						sendReq = false;

						if (error == null)
						{
							TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
							final ArrayList<TLRPC.User> users = res.users;
							final ArrayList<TLRPC.Chat> chats = res.chats;
							
							try
							{
								MessagesController.getInstance(0).putChats(chats, false);
								MessagesStorage.getInstance(0).putUsersAndChats(users, chats, false, true);
								MessagesController.getInstance(0).putUsers(users, false);
							}
							catch (Throwable e)
							{
								
							}
							
							if (chats.size() > 0 || users.size() > 0)
							{	
								
								if (chats.size() > 0)
								{
									if (!GlobalFunctions.isStringEmpty(ch_id))
									{
										for (int i = 0 ; i < chats.size() ; i++)
										{
											String  id = Long.toString(chats.get(i).id);
											if (ch_id.equals(id))
											{
												getFullChannel(username, chats.get(i),ch_id);
												return ;
											}
										}
										// Builds an error such as "no mach id --old:123-new:456"
										// that validateChannel recognises by its prefix; the new
										// id shown is always that of the first chat.
										validateChannel(username,"no mach id --old:"+ch_id+"-new:"+ chats.get(0).id,null,ch_id);
									}
									else
									{
										for (int i = 0 ; i < chats.size() ; i++)
										{
											String  id = chats.get(i).username;
											if (username!= null && id != null && username.toLowerCase().equals(id.toLowerCase()))
											{
												getFullChannel(username, chats.get(i),ch_id);
												return ;
											}
										}
										// Without a ch_id and no username match, the first
										// returned chat is used anyway.
										getFullChannel(username, chats.get(0),ch_id);
									}
								}	
								else
								{
									validateChannel(username,"no channel",null,ch_id);
								}
							}
							else
							{
								validateChannel(username,"empty res",null,ch_id);
							}
							
						}
						else
						{
							// The server error text is passed through so validateChannel can match
							// codes such as FLOOD_WAIT or USERNAME_INVALID inside it.
							validateChannel(username,error.text,null,ch_id);
						}
					}
				});
			}
		}, ConnectionsManager.RequestFlagFailOnServerErrors);
	}
	/**
	 * Wires the lookup button and a live preview of the address being typed.
	 */
	private void init()
	{
		
		et_chName = (EditText)findViewById(R.id.et_chName);
		btn_getOzv = (LinearLayout)findViewById(R.id.btn_getOzv);
		btn_getOzv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (GlobalFunctions.isStringEmpty(et_chName.getText().toString()))
				{
					GlobalFunctions.MyToast_long("لطفا آدرس کانال را وارد کنید", GetOzv.this.getBaseContext());
					return ;
				}

				String chName = et_chName.getText().toString();
				
				try
				{
					// Strips every "@" and surrounding spaces so "@name " becomes "name" before
					// the lookup.
					chName = chName.replace("@", "");
					chName= chName.trim();
				}
				catch (Throwable e)
				{
				}
				if(chName==null)
				{
					return ;
				}
			

				gotoGetOzvCh(chName,"",1);
				
			}
		});//end get ozv click
		
		//address ref
		final TextView txt_address = (TextView)findViewById(R.id.txt_address);
		
		et_chName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Mirrors the typed text after a fixed prefix in the address label on every edit.
				txt_address.setText("t.me/"+et_chName.getText().toString());
				
			}
		});
		
	}
	/**
	 * Resets curentMember and pl first so values from a previous channel never leak into this one.
	 */
	private void getFullChannel(final String chName, final TLRPC.Chat chat,final String ch_id)
	{
		curentMember = -1;
		pl = "";

		TLRPC.TL_channels_getFullChannel req = new TLRPC.TL_channels_getFullChannel();
		// A channel is addressed by its id together with its access_hash, both taken from the chat
		// the lookup returned.
		TLRPC.TL_inputChannel chat_inp = new TLRPC.TL_inputChannel();
		chat_inp.channel_id = chat.id;
		chat_inp.access_hash = chat.access_hash;
		req.channel = chat_inp;

		ConnectionsManager.getInstance(0).sendRequest(req, new RequestDelegate()
		{
			@Override public void run(TLObject response, TLRPC.TL_buffer error)
			{
				if (error == null)
				{
					TLRPC.TL_messages_chatFull ch_data = (TLRPC.TL_messages_chatFull) response;
					MessagesStorage.getInstance(0).putUsersAndChats(ch_data.users, ch_data.chats, true, true);

					curentMember = ch_data.full_chat.participants_count;		
					TLRPC.TL_chatInviteExported ti = ch_data.full_chat.exported_invite;

					if (ti != null && ti.link != null)
					{
						// Keeps the exported invite link only when the full-channel reply carries
						// one.
						pl = ti.link;
					}
					validateChannel(chName,"",chat,ch_id);
				}
				else
				{
					// A failed full fetch still proceeds with the chat, so the next screen opens
					// with curentMember -1 and an empty pl.
					validateChannel(chName,"",chat,ch_id);
				}
			}

		}, ConnectionsManager.RequestFlagFailOnServerErrors);
	}
	/**
	 * An empty error with a chat means success; any non-empty error selects a message by
	 * substring, shown only when ch_id is empty, and a non-empty ch_id leads to a server report.
	 */
	private void validateChannel(final String chName, final String error, final TLRPC.Chat chat,final String ch_id)
	{
		PostRequest req =  null;
		if (error.equals(""))
		{
			if (chat == null)
			{
				GlobalFunctions.MyToast_short("آدرس کانال معتبر نیست", getBaseContext());
				ll_loading.setVisibility(View.GONE);
				btn_getOzv.setEnabled(true);
				return ;
			}
			Intent intent = new Intent(GetOzv.this, GetOzvChannel.class);
			
			GlobalVar gv = GlobalVar.getInstanse();
			
			try
			{
				// A chat without a photo throws here, so the shared image location falls back to
				// null.
				gv.imgLoc = chat.photo.photo_small;
			}
			catch (Throwable e)
			{
				gv.imgLoc = null;
			}
			try
			{
				String img_add = FileLoader.getInstance(0).getPathToAttach(chat.photo.photo_small, false).toString();
				intent.putExtra("pic_ad", img_add);
			}
			catch (Throwable e)
			{
				intent.putExtra("pic_ad", "");
			}
			
			intent.putExtra("ch_title", chat.title);
			intent.putExtra("ch_username", chat.username);
			intent.putExtra("ch_id", Long.toString(chat.id));
			// The count travels as a string, for example 1500 becomes "1500".
			intent.putExtra("curent", Integer.toString(curentMember));
			intent.putExtra("pl", pl);
			
			
			// The whole chat object is serialised to bytes and Base64-encoded so it fits in a
			// string extra; cleanup releases the buffer after the bytes are copied out.
			SerializedData data = new SerializedData();
			chat.serializeToStream(data);
			String imgSerialize = Base64.encodeToString(data.toByteArray(), Base64.DEFAULT);
			data.cleanup();
			intent.putExtra("ch", imgSerialize);
			
			startActivity(intent);
			return ;
		}
		else
		{
			// Server codes are matched as substrings of the error text, so surrounding text does
			// not matter.
			if (error.contains("USERNAME_INVALID") || error.contains("USERNAME_NOT_OCCUPIED") || error.contains("QUERY_TOO_SHORT"))
			{
				String bodyerror = "آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.";
				bodyerror+="\n" ;
				bodyerror+= "برای سفارش عضو باید آدرس کانال خود را در حالت عمومی وارد کنید. لطفا مطمئن شوید آدرس خصوصی کانال را وارد نکرده باشید.";
				bodyerror+="در صورت نیاز به آموزش عمومی کردن کانال به راهنما واقع در منوی سمت راست برنامه مراجعه کنید.";
				if (GlobalFunctions.isStringEmpty(ch_id))
				{
					GlobalFunctions.showPopup(this.getBaseContext(),
							self, "آدرس کانال معتبر نیست", bodyerror,  findViewById(R.id.ll_content),null);
				}				
			}
			else if(error.contains("no channel"))
			{
				if(GlobalFunctions.isStringEmpty(ch_id))
				{
					String bodyerror= "شما نام کاربری وارد کرده‌اید. فقط برای کانال‌ها می‌توانید سفارش عضو دهید. لطفا آدرس کانال را وارد کنید.";
					GlobalFunctions.showPopup(this.getBaseContext(),
							self,
							"آدرس کانال معتبر نیست", bodyerror, findViewById(R.id.ll_content), null);
				}
				
			}
			else if(error.contains("no mach id --old"))
			{
				if(GlobalFunctions.isStringEmpty(ch_id))
				{
					String bodyerror="بنظر می‌آید آدرس کانال عوض شده است. لطفا مطمئن شوید آدرس کانال را درست وارد کرده اید.";
					GlobalFunctions.showPopup(this.getBaseContext(),
							self,
							"آدرس کانال معتبر نیست",bodyerror, findViewById(R.id.ll_content), null);
				}
				
			}
			else if(error.contains("empty res"))
			{
				String bodyerror = "آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.";
				bodyerror+="\n";
				bodyerror+="برای سفارش عضو باید آدرس کانال خود را در حالت عمومی وارد کنید. لطفا مطمئن شوید آدرس خصوصی کانال را وارد نکرده باشید.";
				
				if(GlobalFunctions.isStringEmpty(ch_id))
				{
					GlobalFunctions.showPopup(this.getBaseContext(),
							self,
							"آدرس کانال معتبر نیست",bodyerror, findViewById(R.id.ll_content), null);
				}
			}
			else if(error.contains("FLOOD_WAIT"))
			{
				String bodyerror = "در حال حاضر امکان پیدا کردن کانال وجود ندارد. این محدودیت موقتی و از سمت تلگرام است لطفا حدود xx ثانیه بعد دوباره تست کنید.";
				// For "FLOOD_WAIT_30" the split gives FLOOD, WAIT and 30, so the placeholder
				// becomes 30; any other part count falls back to a fixed word.
				String[] errorSplit = error.split("_");
				bodyerror = bodyerror.replace("xx",(errorSplit.length == 3 ? errorSplit[2] : "چند"));
				
				if(GlobalFunctions.isStringEmpty(ch_id))
				{
					GlobalFunctions.showPopup(this.getBaseContext(),
							self,
							"محدودیت تلگرام",bodyerror , findViewById(R.id.ll_content), null);
				}
			}
			else
			{
				if(GlobalFunctions.isStringEmpty(ch_id))
				{
					String bodyerror = "آدرس کانال معتبر نیست. لطفا آدرس کانال را دوباره وارد کنید.";
					GlobalFunctions.showPopup(this.getBaseContext(),
							self,
							"آدرس کانال معتبر نیست",bodyerror, findViewById(R.id.ll_content), null);
				}
				// Only this catch-all branch builds the report itself; the named branches leave it
				// to the check below.
				req = WebUtility.getReqDelChGetOzv(GetOzv.this.getBaseContext(), ch_id, error);
			}
			
			
		}
		// a channel from the history that can no longer be resolved is reported to the server
		if (!GlobalFunctions.isStringEmpty(ch_id) && req == null)
		{
			// Reached only on errors, since success and a missing chat return above, so any
			// failure for a known ch_id is reported once.
			req = WebUtility.getReqDelChGetOzv(GetOzv.this.getBaseContext(), ch_id, error);
		}
		// With a report in flight, the UI is restored by finishReqStatusCh; otherwise it is
		// restored right away.
		if (req!= null)
		{
			final PostRequest preq = req;
			req.setCallBack(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					finishReqStatusCh(preq);
					return null;
				}
			});
			req.run();
		}
		else
		{
			ll_loading.setVisibility(View.GONE);
			btn_getOzv.setEnabled(true);
		}
	}
	private void finishReqStatusCh(PostRequest req)
	{
		// The report reply may carry a fresh channel list, which replaces the history; without
		// one, the empty-state view is shown.
		if (req.outPutData.containsKey("ch"))
		{
			updateChList(req.outPutData.get("ch"));
		}
		else
		{
			findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
			findViewById(R.id.lv_getOzv_history).setVisibility(View.GONE);
		}
		
		// The popup reads the "title" and "content" keys, while the presence of "message" only
		// decides whether it is shown.
		if (req.outPutData.containsKey("message"))
		{
			String title = req.outPutData.get("title");
			String content = req.outPutData.get("content");
			GlobalFunctions.showPopup(this.getBaseContext(),
					self,title, content , findViewById(R.id.ll_content), null);
		}
		
		ll_loading.setVisibility(View.GONE);
		btn_getOzv.setEnabled(true);
	}
	
	private void initLayout()
	{
		this.setLayout(R.layout.get_ozv);
		this.initMainLayot();
		// Argument passed to a method of MyActivity.
		this.disableBtnGetCoin(true);
		ll_loading  = (LinearLayout)findViewById(R.id.ll_getOzv_loading);
		ll_loading.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Handles the history reply: a missing "result" key shows a JSON error toast, a result of "0"
	 * shows the empty state, and any other value fills the list and parses product prices.
	 */
	void getHistoryFinish(PostRequest req)
	{
		ll_loading.setVisibility(View.GONE);
		btn_getOzv.setEnabled(true);
		boolean res = false;
		if (req.outPutData.containsKey("result"))
		{
			if (req.outPutData.containsKey("msg"))
			{
				String msg = req.outPutData.get("msg");
				if (!GlobalFunctions.isStringEmpty(msg))
				{
					GlobalFunctions.showPopup(this.getBaseContext(),
							self,
							"", msg , findViewById(R.id.ll_content), null);
				}
			}
			
			// Exact string comparison, so only "0" counts as no history.
			res = req.outPutData.get("result").equals("0");
			
			if (res)
			{
				findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
				findViewById(R.id.lv_getOzv_history).setVisibility(View.GONE);
			}
			else
			{
				updateChList(req.outPutData.get("ch"));
				
				if (req.outPutData.containsKey("products"))
				{
					//coin_price تعداد سکه لازم
					HashMap<String , String> map = new HashMap<String, String>();
					JSONArray prodArr = null ;
					String products = req.outPutData.get("products");
					
					List<ShowOrderData> data_order_ozv = new ArrayList<ShowOrderData>();
					
					try
					{
						// Malformed product JSON leaves prodArr null, so the loop runs zero times
						// and empty collections are stored.
						prodArr = new JSONArray(products);
					}
					catch (JSONException e)
					{
						prodArr = null ;
					}
					int size_prod = 0 ;
					if(prodArr != null)
					{
						size_prod = prodArr.length();
					}
					for (int i= 0 ; i < size_prod ; i++)
					{
						JSONObject prod_obj ;
						try
						{
							prod_obj = prodArr.getJSONObject(i);
						}
						catch (JSONException e)
						{
							// A non-object element aborts before the globals are written, so
							// earlier price data stays in GlobalVar.
							GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), GetOzv.this.getBaseContext());
							return;
						}
						String fc = getStringOfObject(prod_obj, "fc"); 
								
						String coin_price = getStringOfObject(prod_obj,"coin_price");
						// Duplicate fc values keep the last coin_price in the map, but the list
						// keeps every entry.
						map.put(fc, coin_price);
						
						data_order_ozv.add(new ShowOrderData(fc, coin_price));
					}
					// Other screens read the ordered price list and the fc-to-price map from these
					// shared globals.
					GlobalVar.getInstanse().order_ozv_data = data_order_ozv;
					GlobalVar.getInstanse().req_coin_map_ozv = map ;
				}
			}
		}
		else
		{
			GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), GetOzv.this.getBaseContext());
			return;
		}

		
	}
	/**
	 * Rebuilds the history ListView from a JSON array of objects with ch_user and ch_id; invalid
	 * or null JSON gives zero entries and the empty-state view.
	 */
	private void updateChList(String chData)
	{
		List<GetOzvHistory_data> data = new ArrayList<GetOzvHistory_data>();
		JSONArray arr = null ;
		try
		{
			arr = new JSONArray(chData);
		}
		catch (JSONException e1)
		{
			arr = null ;
		}
		int size_ch = 0 ;
		if(arr != null)
		{
			size_ch = arr.length();
		}
		for (int i= 0 ; i < size_ch ; i++)
		{
			JSONObject ch_obj ;

			try
			{
				ch_obj = arr.getJSONObject(i);
			}
			catch (JSONException e)
			{
				GlobalFunctions.MyToast_long(getResources().getString(R.string.error_no_string_in_json), GetOzv.this.getBaseContext());
				// A non-object element stops the rebuild, leaving the list and empty-state views
				// as they were.
				return;
			}

			String ch_user = getStringOfObject(ch_obj, "ch_user"); 
			String ch_id = getStringOfObject(ch_obj, "ch_id");
			data.add(new GetOzvHistory_data(ch_user, ch_id));
		}

		ListView lv_history  = (ListView)findViewById(R.id.lv_getOzv_history);
		if (size_ch == 0)
		{
			findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
			lv_history.setVisibility(View.GONE);

		}
		else
		{
			findViewById(R.id.ll_noData).setVisibility(View.GONE);
			lv_history.setVisibility(View.VISIBLE);

			// The activity itself is handed to the adapter along with the parsed entries.
			LogGetOzvHistoryAdapter adapter = new LogGetOzvHistoryAdapter(
					GetOzv.this.getBaseContext(),
					data,
					self,
					null);

			lv_history.setAdapter(adapter);
		}
	}
	/**
	 * Returns an empty string for a null object or a missing or unreadable key, so callers never
	 * receive null.
	 */
	private String getStringOfObject(JSONObject data, String key)
	{
		if (data == null)
		{
			return "";
		}
		String res = "";

		try{
			res = data.getString(key);
		}
		catch (Throwable e) 
		{
			res = "";
		}

		return  res;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Delegates all key handling to the parent activity unchanged.
		return super.onKeyDown(keyCode, event);
	}
	
}
