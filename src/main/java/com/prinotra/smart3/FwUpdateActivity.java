/*
 * Connects to a saved Bluetooth device and then uploads a firmware image bundled in the app's
 * assets. The link is classic or BLE, depending on a stored preference. An AsyncTask shows a
 * connecting dialog while it replaces the application's shared connection. For BLE, a bound
 * UartService and a broadcast receiver set mConnected instead. Once connected, a confirmation
 * dialog starts a worker thread that does a text handshake, streams the image in checksummed
 * frames, sends restart and exit commands and finishes the activity. A 6-second timer closes the
 * screen if the device never reaches the upload stage.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.sdk.connection.Dynamixel;
import com.prinotra.sdk.connection.UartService;
import com.prinotra.ui.connection.DeviceListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class FwUpdateActivity extends Activity {
	/**
	 * All handshake and upload traffic goes through this object, which is attached to the
	 * application's shared mConnection whenever it has none.
	 */
	Dynamixel mDxl;
	Activity mActivity;
	Context context;
	/**
	 * Static flag set to true when check runs and reset to false when the update thread fails.
	 */
	public static boolean isConnected = false;
	TextView progressPercent, progressTime;
	/**
	 * Written by the update thread and read by runnables posted to the UI thread.
	 */
	float percent = 0, remainTime = 0;
	/**
	 * Becomes true only once the device answers "Ready.."; the 6-second timer finishes the
	 * activity while it is still false.
	 */
	boolean updateStart = false;
	/**
	 * The classic path uses only index 0, while the BLE path walks through the array with
	 * mAddressIndex.
	 */
	String[] mAddress = null;
	/**
	 * Set by whichever connect overload ran; it picks the doInBackground branch and decides
	 * whether onDestroy tears down BLE.
	 */
	private String mTypeBT = null;
	/**
	 * Set in doInBackground on the classic path, or by the receiver on the BLE path; the outer
	 * sleep polls it to stop waiting early.
	 */
	private boolean mConnected = false;
	/**
	 * Created on the main thread in onCreate, so the receiver's posted runnables run there and
	 * mutate the map on one thread.
	 */
	private Handler mHandler = null;
	int mAddressIndex = 0;
	/**
	 * Maps each address to whether it is connected; recreated on every classic attempt and every
	 * BLE service connection.
	 */
	private HashMap<String, Boolean> mConnectionMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_download_fw);

		mDxl = new Dynamixel();
		mActivity = this;
		mHandler = new Handler();
		context = this;

		progressPercent = (TextView) findViewById(R.id.progressPercent);
		progressTime = (TextView) findViewById(R.id.progressTime);

		if (mDxl.getConnection() == null) {
			mDxl.setConnection(((ApplicationROBOTIS) getApplication()).mConnection);
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Null when no device has been saved yet; it is passed on unchanged.
		String address = pref.getString("extra_device_address", null);

		Log.d("bt", "" + address);

		try {
			connectToAccessory(address);
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateStart = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the device list opened from the dialog's Select device; the newly
		// saved device is connected.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				connectToAccessory(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.getString("extra_device_address", null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * When the type preference is unset, it defaults to classic "type_bt_20"; BLE wraps the single
	 * address in an array.
	 */
	private void connectToAccessory(String address) throws Exception {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		String typeBT = pref.getString("bluetooth_type", "type_bt_20");
		Log.d("BT", typeBT);

		if (typeBT.equals("type_bt_ble")) {
			connect(new String[] { address });
		} else {
			connect(address);
		}

	}

	

	/**
	 * Runs on the UI thread from onPostExecute; when mConnected is false nothing is shown and the
	 * activity stays open.
	 */
	private void check() {
		isConnected = true;

		// 연결상태체크
		try {

			if (mConnected) {

				// 확인창 띄우기
				LayoutInflater inflaternew = getLayoutInflater();
				View popupView = inflaternew.inflate(R.layout.fw_update_popup, null);
				AlertDialog.Builder alertConfirm = new AlertDialog.Builder(context);
				alertConfirm.setTitle("").setMessage(R.string.confirm_fw_update);
				alertConfirm.setPositiveButton(R.string.label_confirm, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
								// Built inside the click handler on the UI thread, so the timeout
								// runnable also runs there and can call finish.
								Handler handler = new Handler();

								handler.postDelayed(new Runnable() {
									public void run() {
										
										if(!updateStart) {
											finish();
											 Toast.makeText(getApplicationContext(), "다시 시도해주세요.",Toast.LENGTH_SHORT).show();
										}
									
									}
								}, 6000);

								// The handshake and upload block on I/O, so they run off the UI
								// thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										String data = "";
										
										try {
											if (mDxl.getConnection() == null) {
												mDxl.setConnection(((ApplicationROBOTIS) getApplication()).mConnection);
											}
											// 2번씩 호출한다
											for (int i = 0; i < 2; i++) {
												// The input is cleared before each round, so a reply
												// to the first round that has already arrived is
												// discarded; the read below sees only bytes that
												// came after the second clear.
												mDxl.clearInputStream();
												mDxl.write("\r".getBytes());
												mDxl.write("v\r".getBytes());
												
												sleep();
											}
											
											
											int[] ack = mDxl.readInputStream();
											data = getDataString(ack);
										}
										catch (Exception e) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(),
															R.string.motion_offset_download_error_broken_pipe,
															Toast.LENGTH_SHORT).show();
												}
											});
											e.printStackTrace();
											
											finish();
											isConnected = false;
											return;
										}
										
										try {
											Log.d("BT", data);
											// "L\r" is sent only after an "O.K." reply; otherwise
											// the read below takes whatever bytes are already
											// pending.
											if (data.contains("O.K.")) {
												// 라이팅 준비
												mDxl.clearInputStream();
												mDxl.write("L\r".getBytes());
												sleep();
											}
											

											int[] act = mDxl.readInputStream();

											String act_data = getDataString(act);
											Log.d("BT", act_data);
											
											// Without "Ready.." the thread ends with nothing sent,
											// and the 6-second timer closes the screen.
											if (act_data.contains("Ready..")) {
												try {
													// FIRMAWARE 업데이트
													String filePath = "";
													// Set before the asset is opened, so the pending
													// timer no longer closes the activity during the
													// upload.
													updateStart = true;
													filePath = "CM-200_Firmware_79_3.bin";
													InputStream in = getResources().getAssets().open(filePath);
													// The whole asset is read with one read call into a
													// buffer sized by available(); len is the count that
													// call returned.
													int fileLen = in.available();
													byte[] buf = new byte[fileLen];
													int len = in.read(buf);
													// With an empty asset, fileLen is 0, so this index
													// throws and the catch below closes the connection
													// and finishes.
													Log.d("BT", String.valueOf(buf[fileLen - 1]));
													if (len > 0) {
														Log.d("BT", "File reading success");
														in.close();

														// This buffer is reused for every frame and never
														// cleared, so a short final frame is cut to the
														// slots it filled.
														byte[] sendByte = new byte[20];
														Byte num = 0;
														// Number of full 20-byte frames, used only for the
														// time estimate; 45 bytes give 2.
														int step = len / 20;
														// Never reset between frames, so sendSize is the
														// running total sent so far: 20, then 40 for a
														// 45-byte image, giving 44% and 88%.
														int numberInPacket = 0;
														int sendSize = 0;
														// The image is sent in 20-byte frames, with a 30 ms
														// argument per frame. Each byte is added into a
														// one-byte running sum that wraps modulo 256, and
														// that sum follows the last file byte. With 45
														// bytes, the frames cover 0-19, 20-39 and 40-44,
														// and the checksum is index 5 of the third frame.
														for (int k = 0; k <= len; k += 20) {
															for (int i = 0; i < 20; i++) {
																if ((i + k) < len) {
																	sendByte[i] = buf[i + k];
																	num = (byte) (num + buf[i + k]);
																	numberInPacket++;
																}
																if ((i + k) == len) {
																	Log.d("firmware_cheksum : ", String.valueOf(num));
																	sendByte[i] = num;
																	numberInPacket++;
																}

															}
															sendSize = numberInPacket;
															percent = ((float) sendSize / (float) len) * 100f;
															// Estimates 30 ms per remaining frame. A 30,000-byte
															// image has step 1500, so the first frame shows 45
															// seconds, and the number counts down as k grows.
															remainTime = (step - k / 20) * 0.03f;

															// Views may only be changed on the UI thread, so
															// both labels are updated through runnables posted
															// to progressPercent's queue.
															progressPercent.post(new Runnable() {

																@Override
																public void run() {
																	progressPercent.setText((int)(percent) + "%");
																}
															});
															progressPercent.post(new Runnable() {

																@Override
																public void run() {
																	progressTime.setText(getString(R.string.remain)
																			+ (int)(remainTime)
																			+ getString(R.string.second));
																}
															});

															// The frame length is min(20, len + 1 - k). For a
															// 45-byte image the frames hold 20, 20 and 6 bytes.
															// For a 40-byte image the last loop pass has k = 40
															// and sends a single frame holding only the
															// checksum.
															mDxl.writeForFirm(Arrays.copyOf(sendByte, Math.min(20, len + 1 - k)), 30);

														}
														// After the last frame, a restart command is sent
														// with a 500 argument, then the thread waits 3 s
														// before sending exit.
														mDxl.writeForFirm("r\r".getBytes(), 500);
														Log.d("fw", "제어기 종료!!");
														Thread.sleep(3000);
														exitEditMode();

													}
													// Runs whether or not the read returned any bytes.
													finish();
												} catch (Exception e) {
													e.printStackTrace();
													mDxl.getConnection().close();
													finish();
													isConnected = false;
												}

											}
										}
										catch (Exception e) {
										}
									}

									// Sent with write rather than writeForFirm, so it carries no
									// delay argument.
									private void exitEditMode() throws IOException {
										mDxl.write("exit\r".getBytes());
									}
									// 응답 올 때 까지 1초간 대기
									private void sleep() throws IOException {
										// Polls in a tight loop with no pause, so the worker
										// thread stays busy for up to one second unless bytes
										// arrive sooner.
										long currtime = System.currentTimeMillis();
										while (true) {
											if ((System.currentTimeMillis() - currtime) >= 1000)
												break;
											if (mDxl != null && mDxl.getConnection() != null && mDxl.getConnection().available() > 0)
												break;
										}
									}
									// 응답 올 때 까지 딜레이되는 시간(ms) 지정
									private void sleep(int ms) throws IOException {
										long currtime = System.currentTimeMillis();
										while (true) {
											if ((System.currentTimeMillis() - currtime) >= ms)
												break;
											if (mDxl != null && mDxl.getConnection() != null && mDxl.getConnection().available() > 0)
												break;
										}
									}

									// Each int is narrowed to its low 8 bits and the bytes are
									// decoded with the platform default charset; null input gives
									// null.
									private String getDataString(int[] array) {
										byte[] data = null;
										if (array == null) {
											Log.i("ROBOTIS", "=> " + data);
										} else {
											int len = array.length;
											data = new byte[len];
											for (int i = 0; i < len; i++) {
												data[i] = (byte) array[i];
											}
										}
										if (data == null)
											return null;
										return new String(data);
									}

								}).start();
							}
						});
				// Cancel only dismisses the dialog; the connected activity stays open.
				alertConfirm.setNegativeButton(R.string.label_cancel, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d("BT", "cancel");
								dialog.dismiss();
							}
						});
				AlertDialog alert = alertConfirm.create();
				alert.show();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Counts the entries marked true; a map that has not been created yet counts as 0.
	 */
	private int getConnectionCount() {
		if (mConnectionMap == null) {
			return 0;
		}
		int count = 0;
		Set<String> keys = mConnectionMap.keySet();
		for (String key : keys) {
			boolean ret = mConnectionMap.get(key);
			if (ret) {
				count++;
			}
		}
		return count;
	}

	public void connect(String address) {
		mTypeBT = "type_bt_20";
		mAddress = new String[] { address };
		// On Honeycomb and later, the thread-pool executor lets the task run in parallel instead
		// of on the serial default; doInBackground ignores the three arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsysncTaskConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", null, null);
		} else {
			new AsysncTaskConnect().execute("", null, null);
		}
	}

	/**
	 * The UartService is bound first, so onServiceConnected can start the GATT connect to the
	 * first address while the task waits.
	 */
	public void connect(String[] address) {
		mTypeBT = "type_bt_ble";
		mAddressIndex = 0;
		mAddress = address;
		initBLEService();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsysncTaskConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", null, null);
		} else {
			new AsysncTaskConnect().execute("", null, null);
		}
	}

	/**
	 * Busy-waits until ms have passed or mConnected turns true; the BLE branch uses it to wait up
	 * to 5 s for the receiver.
	 */
	private void sleep(int ms) {
		long currtime = System.currentTimeMillis();
		while (true) {
			if ((System.currentTimeMillis() - currtime) >= ms)
				break;
			if (mConnected)
				break;
		}
	}

	private class AsysncTaskConnect extends AsyncTask<String, Void, Void> {
		private BTConnectionDialog dialog;

		@Override
		protected void onPreExecute() {
			if (mAddress == null) {
				return;
			}

			// Reset on every attempt, including retries, so a stale success from an earlier
			// attempt never carries over.
			mConnected = false;
			dialog = new BTConnectionDialog(mActivity);

			dialog.setMessage(getString(R.string.connecting));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnClickListener(new BTConnectionDialog.OClickListener() {

				@Override
				public void onRetryClick(View v) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Retrying reuses the current mAddress and mTypeBT.
						new AsysncTaskConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", null, null);
					} else {
						new AsysncTaskConnect().execute("", null, null);
					}
				}

				@Override
				public void onDeviceClick(View v) {
					Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
					// Request code 1 matches the check in onActivityResult, which reconnects to
					// the newly saved device.
					startActivityForResult(intent, 1);
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the connecting dialog closes the whole activity.
					finish();
				}
			});

			try {
				dialog.show();
				// The buttons stay disabled while connecting; onPostExecute enables them only on
				// failure.
				dialog.setButtonsEnable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Any existing shared connection is torn down through the application before a new one
			// is made.
			if (((ApplicationROBOTIS) mActivity.getApplication()).mConnection != null) {
				try {
					((ApplicationROBOTIS) mActivity.getApplication()).onTerminate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			((ApplicationROBOTIS) mActivity.getApplication()).mConnection = null;

			if ("type_bt_20".equals(mTypeBT)) {
				try {
					mConnectionMap = new HashMap<String, Boolean>();
					((ApplicationROBOTIS) mActivity.getApplication()).mConnection = new BTConnection(
							mAddress[0]);
					// On the classic path, success means the BTConnection constructor returned
					// without throwing; a throw leaves mConnected false.
					if (((ApplicationROBOTIS) mActivity.getApplication()).mConnection != null) { // 접속
						mConnected = true;
						mConnectionMap.put(mAddress[0], true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if ("type_bt_ble".equals(mTypeBT)) {
				((ApplicationROBOTIS) mActivity.getApplication()).mConnection = new BTConnection();
				// The BLE link is made by UartService callbacks, so this only waits for the
				// receiver to report a connection.
				sleep(5000);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the dialog was cancelled, the activity is already finishing, so the result is
			// ignored.
			if (dialog.isShowing()) {
				// On failure, the dialog stays open with retry and device-selection buttons.
				if (!mConnected) {
					dialog.setMessage(getString(R.string.cant_connect));
					dialog.setButtonsEnable(true);
					dialog.stopSpin();
				}
				else {
					// FLAG_FULLSCREEN is applied to both flags and mask before the confirmation
					// dialog is shown.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					check();

					Toast.makeText(getApplicationContext(), getString(R.string.connected), Toast.LENGTH_SHORT)
							.show();
				}
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		// BLE binding and the receiver exist only on the BLE path, so only that path unbinds them.
		if ("type_bt_ble".equals(mTypeBT)) {
			cleanBLEService();
		}
		super.onDestroy();
	}

	private void initBLEService() {
		// Cleaning first stops a second call from leaving an extra binding or a duplicate receiver
		// registration.
		cleanBLEService();

		((ApplicationROBOTIS) mActivity.getApplication()).mServiceConnection = mServiceConnection;
		((ApplicationROBOTIS) mActivity.getApplication()).bindService();

		LocalBroadcastManager.getInstance(mActivity).registerReceiver(
				mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
	}

	private void cleanBLEService() {
		if (((ApplicationROBOTIS) mActivity.getApplication()).mUartService != null) {
			((ApplicationROBOTIS) mActivity.getApplication()).mUartService.disconnect();
			((ApplicationROBOTIS) mActivity.getApplication()).mUartService.close();
		}
		((ApplicationROBOTIS) mActivity.getApplication()).unbindService();

		try {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUARTStatusChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once the service is bound, it is stored on the application and initialised, and then the
	 * first address is connected while mAddressIndex moves forward. If initialise fails, no
	 * connect happens, so the BLE task times out after 5 s and shows cant_connect.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			((ApplicationROBOTIS) mActivity.getApplication()).mUartService =
					((UartService.LocalBinder) service).getService();
			if (!((ApplicationROBOTIS) mActivity.getApplication()).mUartService.initialize()) {
				return;
			}

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
			((ApplicationROBOTIS) mActivity.getApplication()).mUartService.setAddress(prefs.getString(
					"extra_device_address", null));

			((ApplicationROBOTIS) mActivity.getApplication()).initService();

			((ApplicationROBOTIS) mActivity.getApplication()).mUartService.connect(mAddress[mAddressIndex++]);
			mConnectionMap = new HashMap<String, Boolean>();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			((ApplicationROBOTIS) mActivity.getApplication()).mUartService = null;
		}
	};

	/**
	 * On connect, the address is marked true and the next address is dialled, if any. With a
	 * single address, mAddressIndex is already 1, so the first CONNECTED sets mConnected once the
	 * map holds one true entry.
	 */
	private final BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final String address = intent.getStringExtra("com.prinotra.ble.EXTRA_ADDRESS");
			Log.d("BT", "received : " + action);
			if (action.equals("com.prinotra.ble.ACTION_GATT_CONNECTED")) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d("ROBOTIS", "ACTION_GATT_CONNECTED : " + getConnectionCount());
						mConnectionMap.put(address, true);
						if (mAddressIndex < mAddress.length) {
							((ApplicationROBOTIS) mActivity.getApplication()).mUartService.connect(mAddress[mAddressIndex++]);
						} else {
							if (mConnectionMap.size() == mAddress.length && getConnectionCount() > 0) {
								mConnected = true;
							}
						}
					}
				});
			}

			// Once every address has reported, mConnected reflects whether any is still connected;
			// if none is, the whole UART service is closed.
			if (action.equals("com.prinotra.ble.ACTION_GATT_DISCONNECTED")) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d("ROBOTIS", "ACTION_GATT_DISCONNECTED");
						mConnectionMap.put(address, false);
						((ApplicationROBOTIS) mActivity.getApplication()).mUartService.close(address);
						if (mConnectionMap.size() == mAddress.length) {
							if (getConnectionCount() > 0) {
								mConnected = true;
							} else {
								mConnected = false;
							}
						}

						if (!(mConnected)) {
							((ApplicationROBOTIS) mActivity.getApplication()).mUartService.close();
						}
					}
				});
			}

			// Enables TX notifications only for the address whose services were just discovered.
			if (action.equals("com.prinotra.ble.ACTION_GATT_SERVICES_DISCOVERED")) {
				((ApplicationROBOTIS) mActivity.getApplication()).mUartService.enableTXNotification(address);
			}
			// Data and unsupported-UART broadcasts are received but get no handling.
			if (action.equals("com.prinotra.ble.ACTION_DATA_AVAILABLE")) {

			}
			if (action.equals("com.prinotra.ble.DEVICE_DOES_NOT_SUPPORT_UART")) {

			}
		}
	};

	/**
	 * Lists the same five actions the receiver compares against.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prinotra.ble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.prinotra.ble.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.prinotra.ble.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.prinotra.ble.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.prinotra.ble.DEVICE_DOES_NOT_SUPPORT_UART");
		return intentFilter;
	}

}
