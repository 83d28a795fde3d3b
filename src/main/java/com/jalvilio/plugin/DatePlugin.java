/*
 * Shows a native date picker for a JS "date" action and returns the chosen date as JSON with year
 * and zero-padded month and day. An optional first argument may limit the range with minDate and
 * maxDate in yyyy-MM-dd form. The dialog is built on the UI thread, and cancelling reports error
 * "1".
 */
package com.jalvilio.plugin;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.IPluginCallee;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatePlugin implements IPluginCallee {

	@Override
	public void execute(String action, JSONArray args, CallbackContext callbackContext) throws Exception {
		if ("date".equals(action)) {
			JSONObject arg = null;
			// With no arguments, arg stays null and no min or max date is applied.
			if (args.length() > 0) {
				arg = args.getJSONObject(0);
			}
			showDatePicker(arg, callbackContext);
		}
	}

	// 日期选择框
	public synchronized void showDatePicker(final JSONObject arg, final CallbackContext callbackContext) {
		// The picker opens on today's date.
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		Runnable runnable = new Runnable() {
			public void run() {

				DatePickerDialog dpd = new DatePickerDialog(callbackContext.getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							// 日期改变时的动作
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								JSONObject userChoice = new JSONObject();
								// Calendar months are zero-based, so the month is shifted before
								// padding; for example, 5 March arrives as monthOfYear 2 and is
								// returned as month "03", day "05".
								int showMonth = monthOfYear + 1;

								try {
									String strMonth = showMonth + "";
									if (showMonth < 10)
										strMonth = "0" + strMonth;

									String strDay = dayOfMonth + "";
									if (dayOfMonth < 10)
										strDay = "0" + strDay;

									userChoice.put("year", year);
									userChoice.put("month", strMonth);
									userChoice.put("day", strDay);
								} catch (JSONException jsonEx) {
									Globals.log("日期选择", jsonEx, callbackContext.getActivity());
									callbackContext.error("JSON error");
								}
								callbackContext.success(userChoice.toString());
								return;
							}
						}, mYear, mMonth, mDay);

				// getDatePicker exists only from Honeycomb on, so older devices get no range
				// limits.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					DatePicker datePicker = dpd.getDatePicker();
					try {
						if (arg != null && arg.has("minDate") && StringUtil.null2String(arg.getString("minDate")).length() > 0) {
							datePicker.setMinDate(new SimpleDateFormat("yyyy-MM-dd").parse(arg.getString("minDate")).getTime());
						}

						if (arg != null && arg.has("maxDate") && StringUtil.null2String(arg.getString("maxDate")).length() > 0) {
							datePicker.setMaxDate(new SimpleDateFormat("yyyy-MM-dd").parse(arg.getString("maxDate")).getTime());
						}
					} catch (Exception e) {
						Globals.log("日期选择", e, callbackContext.getActivity());
					}
				}

				// The dialog itself is passed as the positive-button listener, so OK goes through
				// its onDateSet handler above.
				dpd.setButton(" 确 定 ", dpd);
				dpd.setButton2(" 取 消 ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callbackContext.error("1");
					}
				});
				// The dialog cannot be dismissed by the back key, so it closes only through OK or
				// Cancel, and each of those answers the callback.
				dpd.setCancelable(false);
				dpd.show();
			}
		};

		// Dialogs must be created on the UI thread, while plugin calls may arrive on another
		// thread.
		callbackContext.getActivity().runOnUiThread(runnable);
	}

}
