package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DatePluginTest extends AppHost {

	@Test
	public void pickedDateIsZeroPaddedWithinLimits() throws Exception {
		start();
		// The answer waits for the dialog, so the call itself returns nothing.
		assertNull(call("DatePlugin", "date", "[{\"minDate\":\"2026-01-01\",\"maxDate\":\"2026-12-31\"}]"));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The limits are parsed in the default time zone, as local midnight.
		assertEquals(format.parse("2026-01-01").getTime(), dialog.getDatePicker().getMinDate());
		assertEquals(format.parse("2026-12-31").getTime(), dialog.getDatePicker().getMaxDate());
		// Months are zero-based here: 2 is March, answered as "03", and day 5 as "05".
		dialog.updateDate(2026, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		JSONObject date = new JSONObject(answer(reply(lastId)));
		assertEquals(2026, date.getInt("year"));
		assertEquals("03", date.getString("month"));
		assertEquals("05", date.getString("day"));
	}

	@Test
	public void cancelAnswersError() throws Exception {
		start();
		call("DatePlugin", "date", "[]");
		// button2 is the dialog's negative button; cancelling answers error '1'.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		idle();
		assertEquals("javascript:WebPlugin.callback('error', '" + lastId + "', '1')", reply(lastId));
	}
}
