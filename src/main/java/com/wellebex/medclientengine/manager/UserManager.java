/*
 * Manages the signed-in user for the client. It builds JSON sign-in, sign-up and sign-out requests
 * for CloudUtils.sendRequests and, when a reply arrives, writes account details into the private
 * "userData" SharedPreferences and flips a static in-memory signed-in flag. Patient, doctor and QQ
 * sign-in each fall back to anonymSignin when a credential is empty, and on success all go through
 * onSignin, which records id and nickname and broadcasts the online action. autoSignin replays
 * whichever flow the stored userType names, using the stored credentials, while sign-out sends its
 * request, logs out the Tencent instance when needed and clears stored fields before broadcasting
 * offline. The same preferences file also holds two sets of four banner strings.
 */
package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

	/**
	 * Created lazily by getTencent and then reused; userSignout logs it out only when it has
	 * already been created in this process.
	 */
	private static Tencent mTencent = null;
	/**
	 * Process-wide signed-in flag held only in memory, so it starts false in every new process
	 * even when credentials are stored; it changes only through setUserSignin.
	 */
	private static boolean mIsSignIn = false;
	/**
	 * True when the latest setUserSignin call flipped mIsSignIn, false when that call set the same
	 * value again; read through isChange.
	 */
	private static boolean mIsChange = false;

	/** 发起匿名登陆请求
	 * @param context				上下文句柄
	 * @param isForeground	是否是运行在前台																			
	 * @param resultHandler	运行结果(包括成功或者失败)回调对象																				
	 */
	public static void anonymSignin(Context context, final boolean isForeground,
			final JsonResultHandler resultHandler) {

		// A JSONException while building the request, or any exception thrown by sendRequests, is
		// only printed, so resultHandler receives no callback in that case.
		try {
			JSONObject jsonReq = new JSONObject();
			// The anonymous request carries only its type and no request_entity.
			jsonReq.put("request_type", 256);
			// The inner handler forwards the reply unchanged; unlike the other sign-in flows it
			// stores nothing and does not call onSignin, so mIsSignIn is not set here.
			CloudUtils.sendRequests(context, isForeground, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							if (resultHandler != null) {
								resultHandler.sendFailureMessage(statusCode,
										json);
							}
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							if (resultHandler != null) {
								resultHandler.sendSuccessMessage(statusCode,
										json);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动登录
	 * 
	 * @param context
	 *            上下文句柄
	 * @param resultHandler
	 *            运行结果(包括成功或者失败)回调对象
	 */
	public static void autoSignin(Context context,
			JsonResultHandler resultHandler) {
		// Defaults to 0 when nothing has been stored, so on a fresh install this method does
		// nothing and resultHandler is never called.
		int userType = getUserType(context);
		switch (userType) {
		// 匿名
		case 0:
			// do nothing
			break;
		// 病人
		case 1:
			// Passes isZidong true and isForeground false: the request goes out with reconnect 1,
			// stored credentials are not rewritten on success, and a failure clears the account
			// and switches to the anonymous flow.
			patientSignin(context, true, false, getUserAccount(context),
					getPassword(context), resultHandler);
			break;
		// qq登录
		case 2:
			// Stored openId, access token and expiry are replayed; if any of them is missing or
			// empty, qqSignin falls back to anonymSignin.
			qqSignin(context, false, getOpenId(context),
					getAccessToken(context), getExpiredsIn(context),
					resultHandler);
			break;
		// 医生
		case 3:
			// The doctor job number and password share the userAccount and userPassword keys with
			// the patient flow.
			doctorSignin(context, false, getUserAccount(context),
					getPassword(context), resultHandler);
			break;
		default:
			break;
		}

	}

	/**
	 * 发起医生登录请求
	 * 
	 * @param context
	 *            上下文句柄
	 * @param isForeground
	 *            是否是运行在前台
	 * @param strJobNum
	 *            工号
	 * @param strPassword
	 *            密码
	 * @param resultHandler
	 *            运行结果(包括成功或者失败)回调对象
	 */
	public static void doctorSignin(Context context,
			final boolean isForeground, final String strJobNum,
			final String strPassword, final JsonResultHandler resultHandler) {

		// A null or empty job number or password sends an anonymous sign-in instead, with the same
		// handler, so the caller's callback reports that reply.
		if (CommonUtils.isEmptyString(strJobNum)
				|| CommonUtils.isEmptyString(strPassword)) {
			anonymSignin(context, isForeground, resultHandler);
		} else {
			try {
				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();
				jsonReq.put("request_type", 257);
				jsonReq.put("request_entity", jsonEntity);
				jsonEntity.put("job_no", strJobNum);
				jsonEntity.put("password", strPassword);
				// Shares request type 257 with patientSignin; this entity differs by sending
				// job_no and role 1 instead of username.
				jsonEntity.put("role", 1);
				// reconnect is 0 for a foreground sign-in and 1 for a background one, such as the
				// replay from autoSignin.
				if (isForeground) {
					jsonEntity.put("reconnect", 0);
				} else {
					jsonEntity.put("reconnect", 1);
				}
				CloudUtils.sendRequests(context, isForeground, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {

								if (resultHandler != null) {
									resultHandler.sendFailureMessage(
											statusCode, json);
								}
							}

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								// Credentials are persisted only for a foreground sign-in.
								// userType must be written before onSignin, because onSignin reads
								// it to decide whether to store the doctor id.
								if (isForeground) {
									setUserType(context, 3);
									setUserAccount(context, strJobNum);
									setPassword(context, strPassword);
								}
								onSignin(context, json);
								if (resultHandler != null) {
									resultHandler.sendSuccessMessage(
											statusCode, json);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	private static String getAccessToken(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("accessToken", null);
	}

	public static String getDoctorId(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("doctorId", null);
	}

	private static String getExpiredsIn(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("expiresIn", null);
	}

	public static String getNickname(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("nickname", "个人中心");
	}

	/**
	 * 获取当前User离线的Action
	 * 
	 * @param context
	 * @return
	 */
	private static final String getOfflineAction(Context context) {
		// The action string comes from a resource, so receivers have to register for that same
		// resource value.
		return context.getString(R.string.offline_broadcast);
	}

	/**
	 * 获取当前User在线的Action
	 * 
	 * @param context
	 * @return
	 */
	private static final String getOnlineAction(Context context) {
		return context.getString(R.string.online_broadcast);
	}

	private static String getOpenId(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("openId", null);
	}

	public static String getPassword(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("userPassword", null);
	}
	
	
	public static String getSex(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("userSex", null);
	}
	
	public static String getPhone(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("phone", null);
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every stored user field and banner value lives in this one private file named userData.
		return context.getSharedPreferences("userData", Context.MODE_PRIVATE);
	}

	public static Tencent getTencent(Context context) {
		// Created on the first call with the qq_app_id resource and kept in the static field for
		// later calls and for userSignout.
		if (mTencent == null) {
			String appID = context.getResources().getString(
					R.string.qq_app_id);
			mTencent = Tencent.createInstance(appID, context);
		}
		return mTencent;
	}

	/**
	 * 读取本地保存的用户名
	 * 
	 * @param context
	 *            上下文句柄
	 * @return String 返回的用户名
	 */
	public static String getUserAccount(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("userAccount", null);
	}

	public static String getUserId(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("userId", null);
	}

	/**
	 * 读取本地保存的用户类型
	 * 
	 * @param context
	 *            上下文句柄
	 * @return int 用户类型 0：匿名、1：病人、2：腾讯qq、3：医生
	 */
	public static int getUserType(Context context) {
		SharedPreferences sp = getPreferences(context);
		// Returns 0 when unset, which autoSignin treats as anonymous and skips.
		return sp.getInt("userType", 0);
	}

	/**
	 * 用户是否登录云端成功
	 * 
	 * @param context
	 *            上下文句柄
	 * @return true 已经登录 false 未登录
	 */
	public static boolean isSignin(Context context) {
		// Ignores context and returns the in-memory flag that onSignin sets and onSignout clears.
		return mIsSignIn;
	}

	/**
	 * 登录成功需要处理的操作
	 * 
	 * @param context
	 *            上下文句柄
	 * @param json
	 *            保存数据
	 */
	public static void onSignin(Context context, JSONObject json) {
		// The flag is set before the online broadcast at the end, so by the time that broadcast
		// goes out isSignin is already true and, on a first sign-in, isChange is true.
		setUserSignin(context, true);
		// id and nickname are read from the top level of the success reply and overwrite the
		// stored values for every user type.
		setUserId(context, JsonUtils.getStr(json, "id"));
		setNickname(context, JsonUtils.getStr(json, "nickname"));
		// 如果是医生
		if (3 == getUserType(context)) {
			JSONObject jsonDoctor = JsonUtils.getJson(json, "doctor");
			if (jsonDoctor != null) {
				String doctorID = JsonUtils.getStr(jsonDoctor, "id");
				setDoctorId(context, doctorID);
			}
		}
		sendOnlineBroadcast(context);
	}

	/**
	 * 登出操作
	 * 
	 * @param context
	 *            上下文句柄
	 */
	public static void onSignout(Context context) {

		// Clears id, password, token and sex but keeps userType, userAccount, openId, expiry,
		// nickname, phone and doctorId. Because userType survives, the next autoSignin picks the
		// same flow, and with the password or token now empty, patientSignin, doctorSignin and
		// qqSignin all fall back to anonymSignin.
		setUserSignin(context, false);
		setUserId(context, "");
		setPassword(context, "");
		setAccessToken(context, "");
		setSex(context, "");
		// Resets the last-patient and last-report records kept by AppConfig to empty strings.
		AppConfig.setLastPatient(context, "", "", "");
		AppConfig.setLastReport(context, "", "", "");
		AppConfig.setLastReportTwo(context, "", "", "");
		sendOfflineBroadcast(context);

	}

	/**
	 * 发起病人登录请求
	 * 
	 * @param context
	 *            上下文句柄
	 * @param isZidong 是否是自动登录
	 * @param isForeground
	 *            是否是运行在前台
	 * @param strUserAccount
	 *            用户名
	 * @param strPassword
	 *            密码
	 * @param resultHandler
	 *            运行结果(包括成功或者失败)回调对象
	 */
	public static void patientSignin(Context context,
			final boolean isZidong,
			final boolean isForeground,
			final String strUserAccount, 
			final String strPassword,
			final JsonResultHandler resultHandler) {

		// Same fallback as doctorSignin: an empty account or password runs the anonymous flow with
		// the caller's handler.
		if (CommonUtils.isEmptyString(strUserAccount)
				|| CommonUtils.isEmptyString(strPassword)) {
			anonymSignin(context, isForeground, resultHandler);
		} else {
			try {
				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();
				jsonReq.put("request_type", 257);
				jsonReq.put("request_entity", jsonEntity);
				// The patient entity uses username and carries no role field.
				jsonEntity.put("username", strUserAccount);
				jsonEntity.put("password", strPassword);
				if (isForeground) {
					jsonEntity.put("reconnect", 0);
				} else {
					jsonEntity.put("reconnect", 1);
				}
				CloudUtils.sendRequests(context, isForeground, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								
								//自动登录如果不成功，进行退出，转向匿名，清空用户信息，执行登录
								if(isZidong){
									setUserAccount(context, "");
									setPassword(context, "");
									userSignout(context);
									
									String action = context.getResources().getString(
											R.string.signin_action);
									Intent intent = new Intent(action);
									if (intent != null) {
										JSONObject json1 = new JSONObject();
										try {
											// Builds the header description for the opened screen
											// into json1, which is then passed as the "json"
											// string extra.
											CommonUtils.makeHeaderStyle(0, context.getResources()
												.getString(R.string.app_name), null,
												"uikit_header_navdrawer", "返回", null,
												null, json1);

										intent.putExtra("json", json1.toString());
										context.startActivity(intent);
										} catch (JSONException e) {
										e.printStackTrace();
									}
										
									}
									anonymSignin(context, isForeground, resultHandler);
								}else{
									// A user-initiated failure goes straight to the caller and
									// leaves stored data untouched.
									if (resultHandler != null) {
										resultHandler.sendFailureMessage(
												statusCode, json);
									}
								}
								
								
							}

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								// As in doctorSignin, type 1 is stored before onSignin; only this
								// flow takes sex from the reply.
								if (isForeground) {
									setUserType(context, 1);
									setUserAccount(context, strUserAccount);
									setPassword(context, strPassword);
									setSex(context, JsonUtils.getStr(json, "sex"));
								}
								onSignin(context, json);
								if (resultHandler != null) {
									resultHandler.sendSuccessMessage(
											statusCode, json);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 发起qq用户登录请求
	 * 
	 * @param context
	 *            上下文句柄
	 * @param isForeground
	 *            是否是运行在前台
	 * @param strId
	 *            腾讯的OpenId
	 * @param strToken
	 *            腾讯平台的accessToken
	 * @param strIn
	 *            超时时间
	 * @param resultHandler
	 *            运行结果(包括成功或者失败)回调对象
	 */
	public static void qqSignin(final Context context,
			final boolean isForeground, final String strId,
			final String strToken, final String strIn,
			final JsonResultHandler resultHandler) {

		// Open id, token and expiry must all be non-empty; otherwise the anonymous flow runs.
		if (CommonUtils.isEmptyString(strId)
				|| CommonUtils.isEmptyString(strToken)
				|| CommonUtils.isEmptyString(strIn)) {
			anonymSignin(context, isForeground, resultHandler);
		} else {
			try {
				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();
				// The expiry value is not sent in the request; it is only stored on success for a
				// later autoSignin.
				jsonEntity.put("appid", context.getResources().getString(R.string.qq_app_id));
				jsonEntity.put("openid", strId);
				jsonEntity.put("access_token", strToken);
				jsonReq.put("request_type", 258);
				jsonReq.put("request_entity", jsonEntity);
				// sendRequests receives false here whatever isForeground is; isForeground only
				// decides whether the QQ credentials and profile are persisted on success.
				CloudUtils.sendRequests(context, false, jsonReq,
						new JsonResultHandler() {

							@Override
							public void onFailure(int statusCode,
									JSONObject json) {
								if (resultHandler != null) {
									resultHandler.sendFailureMessage(
											statusCode, json);
								}
							}

							@Override
							public void onSuccess(int statusCode,
									JSONObject json) {
								// Empties userAccount and password and stores userType 2 before
								// onSignin, so a later autoSignin takes the QQ branch.
								if (isForeground) {
									setUserAccount(context, "");
									setPassword(context, "");
									setPhone(context,
											JsonUtils.getStr(json, "phone"));
									setNickname(context,JsonUtils.getStr(json, "nickname"));
									setUserType(context, 2);
									setOpenId(context, strId);
									setAccessToken(context, strToken);
									setExpiredsIn(context, strIn);
								}
								onSignin(context, json);
								if (resultHandler != null) {
									resultHandler.sendSuccessMessage(
											statusCode, json);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 发送用户离线的广播消息
	 * 
	 * @param context
	 *            上下文句柄
	 */
	public static void sendOfflineBroadcast(Context context) {
		Intent intent = new Intent();
		String action = getOfflineAction(context);
		intent.setAction(action);
		// The intent carries only the action, so any state has to be read back through isSignin
		// and the stored preferences.
		context.sendBroadcast(intent);
	}

	/**
	 * 发送用户在线的广播消息
	 * 
	 * @param context
	 *            上下文句柄
	 */
	public static void sendOnlineBroadcast(Context context) {
		Intent intent = new Intent();
		String action = getOnlineAction(context);
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	private static void setAccessToken(Context context, String accessToken) {
		SharedPreferences sp = getPreferences(context);
		// Each setter opens its own editor and uses commit, which writes synchronously before
		// returning.
		sp.edit().putString("accessToken", accessToken).commit();
	}

	public static void setDoctorId(Context context, String doctorId) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("doctorId", doctorId).commit();
	}

	private static void setExpiredsIn(Context context, String expiredsIn) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("expiresIn", expiredsIn).commit();
	}

	public static void setNickname(Context context, String nickname) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("nickname", nickname).commit();
	}

	private static void setOpenId(Context context, String openId) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("openId", openId).commit();
	}

	/**
	 * 设置本地保存用户密码
	 * 
	 * @param context
	 *            上下文句柄
	 * @param password
	 *            当前的密码
	 */
	public static void setPassword(Context context, String password) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("userPassword", password).commit();
	}
	
	
	/**
	 * 设置本地保存用户性别
	 * 
	 * @param context
	 *            上下文句柄
	 * @param sex
	 *            当前的性别
	 */
	public static void setSex(Context context, String sex) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("userSex", sex).commit();
	}
	
	/**
	 * 设置本地保存用户手机号(接收短信验证码的手机号码)
	 * 
	 * @param context
	 *            上下文句柄
	 * @param phone
	 *            当前的手机号
	 */
	public static void setPhone(Context context, String phone) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("phone", phone).commit();
	}

	/**
	 * 设置本地保存用户名
	 * 
	 * @param context
	 *            上下文句柄
	 * @param userAccount
	 *            当前的用户名
	 */
	private static void setUserAccount(Context context, String userAccount) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("userAccount", userAccount).commit();
	}

	/**
	 * 本地用户登录成功后保存用户ID
	 * 
	 * @param context
	 *            上下文句柄
	 * @param userId
	 *            用户ID
	 */
	public static void setUserId(Context context, String userId) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("userId", userId).commit();
	}
	
	/**
	 * 设置用户是否登录成功运行标志位
	 * 
	 * @param context
	 *            上下文句柄
	 * @param isSignin
	 *            是否登录成功
	 */
	public static void setUserSignin(Context context, boolean isSignin) {
		// For example, after false, setUserSignin(true) makes isChange true; a second
		// setUserSignin(true) resets it to false.
		if (mIsSignIn != isSignin) {
			mIsChange = true;
		} else {
			mIsChange = false;
		}
		
		mIsSignIn = isSignin;
	}
	
	/**
	 * 读取登录成功与否的标志位是否改变
	 * 
	 * @return true 改变 false 不改变
	 */
	public static boolean isChange() {
		return mIsChange;
	}

	/**
	 * 设置本地保存用户类型
	 * @param context
	 *            上下文句柄
	 * @param userType
	 *            用户类型 0：匿名、1：病人、2：腾讯qq、3：医生
	 */
	public static void setUserType(Context context, int userType) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putInt("userType", userType).commit();
	}

	/**
	 * 发起用户退出登陆请求
	 * @param context
	 *            上下文句柄
	 */
	public static void userSignout(Context context) {	
		
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 259);
			// No handler is passed, so the reply is ignored and the local sign-out goes ahead
			// immediately.
			CloudUtils.sendRequests(context, false, jsonReq, null);
			// Checked before onSignout, which keeps userType anyway; the QQ logout runs only for a
			// QQ user whose Tencent instance exists in this process.
			if (2 == getUserType(context)) {
				if (mTencent != null) {
					mTencent.logout(context);
				}
			}
			// If building or sending the request throws, onSignout is skipped and the local state
			// stays signed in.
			onSignout(context);
		
			} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/** 发起用户注册请求
	 * @param context				上下文句柄
	 * @param strNickname		昵称
	 * @param strPhone						手机号																			
	 * @param strPassword					密码
	 * @param resultHandler	运行结果(包括成功或者失败)回调对象																				
	 */
	public static void userSignup(Context context, final String strNickname, 
			final String strPhone, final String  strPassword, 
			final JsonResultHandler resultHandler) {

		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonReq.put("request_type", 515);
			jsonReq.put("request_entity", jsonEntity);
			jsonEntity.put("nickname", strNickname);
			jsonEntity.put("phone", strPhone);
			jsonEntity.put("password", strPassword);
			CloudUtils.sendRequests(context, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							if (resultHandler != null) {
								resultHandler.sendFailureMessage(statusCode,
										json);
							}
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// Stores the phone as the account with type 1 so a later patientSignin
							// or autoSignin can use them. It does not call onSignin, so mIsSignIn
							// stays as it was and no online broadcast is sent.
							setUserType(context, 1);
							setUserAccount(context, strPhone);
							setPassword(context, strPassword);
							if (resultHandler != null) {
								resultHandler.sendSuccessMessage(statusCode,
										json);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/** 
	 * 保存首页轮播banner的Url地址以及图片的网络地址
	 * @param context
	 * @param strUrl
	 * @param index
	 */
	public static void setBanner(Context context,String strUrl,int index){
		
		// Only indexes 1 to 4 are stored; any other index is ignored without error.
		if (index==1) {
			setBanner1(context, strUrl);
		}else if(index==2){
			setBanner2(context, strUrl);
		}else if(index==3){
			setBanner3(context, strUrl);
		}else if(index==4){
			setBanner4(context, strUrl);
		}
	}
	/**
	 * 获取Banner图片的网络地址以及href地址
	 * @param context
	 * @param index
	 * @return
	 */
	public static String getBanner(Context context,int index){
		// Returns null for an index outside 1 to 4 or for a slot that was never saved.
		String bannerUrl = null;
		if(index==1){
			bannerUrl = getBanner1(context);
		}else if(index==2){
			bannerUrl = getBanner2(context);
		}else if(index==3){
			bannerUrl = getBanner3(context);
		}else if(index==4){
			bannerUrl = getBanner4(context);
		}
		
		return bannerUrl;
	}
	
	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setBanner1(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		// Each slot has its own key, homebanner1 to homebanner4, separate from the newhomebanner
		// keys.
		sp.edit().putString("homebanner1", url).commit();
	}
	
	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setBanner2(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner2", url).commit();
	}
	
	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setBanner3(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner3", url).commit();
	}

	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setBanner4(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner4", url).commit();
	}
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getBanner1(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("homebanner1",null);
	}
	
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getBanner2(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("homebanner2",null);
	}
	
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getBanner3(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("homebanner3",null);
	}
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getBanner4(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("homebanner4",null);
	}
	
	/** 
	 * 保存首页轮播banner的Url地址以及图片的网络地址
	 * @param context
	 * @param strUrl
	 * @param index
	 */
	public static void setNewBanner(Context context,String strUrl,int index){
		
		// Same 1-to-4 dispatch as setBanner but over the newhomebanner keys, so the two banner
		// sets never overwrite each other.
		if (index==1) {
			setNewBanner1(context, strUrl);
		}else if(index==2){
			setNewBanner2(context, strUrl);
		}else if(index==3){
			setNewBanner3(context, strUrl);
		}else if(index==4){
			setNewBanner4(context, strUrl);
		}
	}
	/**
	 * 获取Banner图片的网络地址以及href地址
	 * @param context
	 * @param index
	 * @return
	 */
	public static String getNewBanner(Context context,int index){
		// Returns null for an index outside 1 to 4 or for an unsaved slot.
		String bannerUrl = null;
		if(index==1){
			bannerUrl = getNewBanner1(context);
		}else if(index==2){
			bannerUrl = getNewBanner2(context);
		}else if(index==3){
			bannerUrl = getNewBanner3(context);
		}else if(index==4){
			bannerUrl = getNewBanner4(context);
		}
		
		return bannerUrl;
	}
	
	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setNewBanner1(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner1", url).commit();
	}
	
	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setNewBanner2(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner2", url).commit();
	}
	
	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setNewBanner3(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner3", url).commit();
	}

	/** 保存首页Banner图片以及Href
	 * @param context
	 * @param url
	 */
	public static void setNewBanner4(Context context,String url) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner4", url).commit();
	}
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getNewBanner1(Context context) {
		SharedPreferences sp = getPreferences(context);
		// Returns null until setNewBanner1 or setNewBanner with index 1 has stored a value.
		return sp.getString("newhomebanner1",null);
	}
	
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getNewBanner2(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("newhomebanner2",null);
	}
	
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getNewBanner3(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("newhomebanner3",null);
	}
	/**
	 * 获取首页Banner图片以及Href
	 * @param context
	 * @return
	 */
	public static String getNewBanner4(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString("newhomebanner4",null);
	}

}
