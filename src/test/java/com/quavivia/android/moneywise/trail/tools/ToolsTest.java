/*
 * Robolectric tests that drive the app's tools screens through their real views: the Tools list,
 * the keypad calculator, the tip, interest, tax and EMI calculators, and the bank location finder.
 * The helpers build an activity, click its views, and read back the display text, the latest
 * dialog or toast, or the next started intent from the activity's shadow. A keypad result goes
 * back to AddPayment and Search by passing the calculator's result code and intent to the caller's
 * receiveResult. Some checks depend on shared state: the latest dialog and toast in ShadowDialog
 * and ShadowToast, and LocationFinder's static lat and lng.
 */
package com.quavivia.android.moneywise.trail.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.More;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Search;
import com.quavivia.android.moneywise.trail.Tools;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;
import com.quavivia.android.moneywise.trail.tools.calc.KeypadButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private static Calculator calc(Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist before
		// any key is pressed.
		return Robolectric.buildActivity(Calculator.class, intent).setup().get();
	}

	// Clicks the keypad's own buttons, found by their tag.
	private static String press(Calculator c, KeypadButton... keys) {
		// Keys are matched by comparing each child's tag to the enum constant by identity. A key
		// with no matching child is skipped without error, and one that matches several children
		// clicks each of them.
		GridView grid = (GridView) c.findViewById(R.id.keypad);
		for (KeypadButton key : keys)
			for (int i = 0; i < grid.getChildCount(); i++)
				if (grid.getChildAt(i).getTag() == key)
					grid.getChildAt(i).performClick();
		// Only the display after the last key is returned, so intermediate values are never
		// checked.
		return ((TextView) c.findViewById(R.id.display)).getText().toString();
	}

	private static Intent next(Activity a) {
		// The shadow removes the intent from its queue, so each call sees a new start. It returns
		// null when nothing was started, which the location test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void toolsListsFiveToolsAndOpensEach() {
		Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
		ListView list = (ListView) tools.findViewById(R.id.list);
		Class<?>[] expected = { Calculator.class, TipCalculator.class, InterestCalculator.class,
				TaxCalculator.class, EMICalculator.class };
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			// The row view is built fresh from the adapter, and position and id are both i, so
			// click i must start expected[i].
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(expected[i].getName(), next(tools).getComponent().getClassName());
		}
	}

	@Test
	public void calculatorMultipliesBeforeAdding() {
		Calculator c = calc(new Intent());
		// 12 + 30 × 2 gives 72 only when multiplication binds first; working left to right would
		// give 84.
		assertEquals("72", press(c, KeypadButton.ONE, KeypadButton.TWO, KeypadButton.PLUS,
				KeypadButton.THREE, KeypadButton.ZERO, KeypadButton.MULTIPLY, KeypadButton.TWO,
				KeypadButton.CALCULATE));
		// The sequence continues from the 72 still shown: 72 / 40 − 4.6 = 1.8 − 4.6 = −2.8.
		assertEquals("-2.8", press(c, KeypadButton.DIV, KeypadButton.FOUR, KeypadButton.ZERO,
				KeypadButton.MINUS, KeypadButton.FOUR, KeypadButton.DECIMAL_SEP, KeypadButton.SIX,
				KeypadButton.CALCULATE));
		// Without the payment extra, CALCULATE leaves the activity open.
		assertFalse(c.isFinishing());
	}

	@Test
	public void calculatorClearKeys() {
		Calculator c = calc(new Intent());
		// After 12 + 345 is typed, backspace drops the last digit and leaves 34.
		assertEquals("34", press(c, KeypadButton.ONE, KeypadButton.TWO, KeypadButton.PLUS,
				KeypadButton.THREE, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.BACKSPACE));
		// CE clears only the current entry, so the pending "12 +" survives and 5 = gives 17.
		assertEquals("0", press(c, KeypadButton.CE));
		assertEquals("17", press(c, KeypadButton.FIVE, KeypadButton.CALCULATE));
		// C clears the pending operation too, so "+ 7 =" gives 7, not 24.
		assertEquals("0", press(c, KeypadButton.C));
		assertEquals("7", press(c, KeypadButton.PLUS, KeypadButton.SEVEN, KeypadButton.CALCULATE));
	}

	@Test
	public void calculatorDivisionByZeroShowsError() {
		// Even with the payment extra, a failed calculation must not finish the activity, and the
		// next digit replaces the error text.
		Calculator c = calc(new Intent().putExtra(Utils.CALC_FROM_PAYMENT, 1));
		String shown = press(c, KeypadButton.FIVE, KeypadButton.DIV, KeypadButton.ZERO,
				KeypadButton.CALCULATE);
		assertEquals(c.getString(R.string.calc_error), shown);
		assertFalse(c.isFinishing());
		assertEquals("3", press(c, KeypadButton.THREE));
	}

	// Runs the calculator the caller started and hands its result back to the caller.
	private static void calculateFor(Activity caller, KeypadButton... keys) {
		// The caller must have just started the calculator, because this consumes its start
		// intent.
		Intent started = next(caller);
		assertEquals(Calculator.class.getName(), started.getComponent().getClassName());
		Calculator c = calc(started);
		press(c, keys);
		assertTrue(c.isFinishing());
		assertEquals(Utils.CALC_RESPONSE, shadowOf(c).getResultCode());
		// Passing the result back this way stands in for the round trip that onActivityResult
		// would get.
		shadowOf(caller).receiveResult(started, shadowOf(c).getResultCode(),
				shadowOf(c).getResultIntent());
	}

	@Test
	public void calculatorResultLandsInAmountFields() {
		Activity pay = Robolectric.buildActivity(AddPayment.class, new Intent()
				.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT)).setup().get();
		EditText amount = (EditText) pay.findViewById(R.id.amount);
		// The field already holds 12, and the expected 42 shows the calculator starts from that
		// value: 12 + 30.
		amount.setText("12");
		pay.findViewById(R.id.amount_icon).performClick();
		calculateFor(pay, KeypadButton.PLUS, KeypadButton.THREE, KeypadButton.ZERO,
				KeypadButton.CALCULATE);
		assertEquals("42", amount.getText().toString());

		Activity search = Robolectric.buildActivity(Search.class).setup().get();
		// Each icon must write to its own field, so the from and to values must not overwrite each
		// other.
		search.findViewById(R.id.from_amount_icon).performClick();
		calculateFor(search, KeypadButton.SEVEN, KeypadButton.CALCULATE);
		search.findViewById(R.id.to_amount_icon).performClick();
		calculateFor(search, KeypadButton.NINE, KeypadButton.DECIMAL_SEP, KeypadButton.FIVE,
				KeypadButton.CALCULATE);
		assertEquals("7", ((TextView) search.findViewById(R.id.from_amount)).getText().toString());
		assertEquals("9.5", ((TextView) search.findViewById(R.id.to_amount)).getText().toString());
	}

	private static String calculate(Activity a, String... fields) {
		// Fields are filled in order: amount, then the rate (tip_rate for the tip and tax screens,
		// interest for the others), then persons for tip or months for the others. Any field not
		// passed keeps its text from an earlier call.
		int[] ids = { R.id.amount, a instanceof TipCalculator || a instanceof TaxCalculator
				? R.id.tip_rate : R.id.interest, a instanceof TipCalculator ? R.id.persons : R.id.months };
		for (int i = 0; i < fields.length; i++)
			((EditText) a.findViewById(ids[i])).setText(fields[i]);
		a.findViewById(R.id.calculate).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// A result shows in a dialog. When no dialog is showing, the latest toast is read, which
		// is where the validation messages appear.
		return d == null || !d.isShowing() ? ShadowToast.getTextOfLatestToast()
				: ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString();
	}

	// Clicks the result dialog's "Add expense" and returns the AddPayment intent it starts.
	private static Intent addExpense(Activity a) {
		// The dialog must still be the latest one, so this has to follow a successful calculate
		// call.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		Intent i = next(a);
		assertEquals(AddPayment.class.getName(), i.getComponent().getClassName());
		assertEquals("" + Utils.DEBIT, i.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		return i;
	}

	@Test
	public void tipCalculator() {
		Activity a = Robolectric.buildActivity(TipCalculator.class).setup().get();
		assertEquals(a.getString(R.string.empty_tipPercentage), calculate(a, "100"));
		assertEquals(a.getString(R.string.invalid_amount), calculate(a, "12.5", "10"));
		// 10% of 100 is 10, the total is 110, and splitting it between 2 persons gives 55.0.
		assertEquals("Tip amount : 10.0\nTotal amount : 110.0\nAmount per person : 55.0",
				calculate(a, "100", "10", "2"));
		// The expense amount is the per-person share, not the total.
		assertEquals("55.0", addExpense(a).getStringExtra("amount"));
	}

	@Test
	public void interestCalculatorFlatAndCompound() {
		Activity a = Robolectric.buildActivity(InterestCalculator.class).setup().get();
		assertEquals(a.getString(R.string.empty_month), calculate(a, "12000", "12", ""));
		assertEquals(a.getString(R.string.invalid_months), calculate(a, "12000", "12", "0"));
		// The flat rate gives 12000 × 12% = 1440 of interest, so the total is 13440 and 13440 / 12
		// = 1120 a month.
		assertEquals("Monthly payment : 1120\nTotal amount : 13440", calculate(a, "12000", "12", "12"));
		((Spinner) a.findViewById(R.id.interest_type)).setSelection(1);
		// Selection 1 gives the amortised payment 100000·r/(1−(1+r)^−12) with r = 0.01, about
		// 8884.879, and twelve payments total 106618.546.
		assertEquals("Monthly payment : 8884.879\nTotal amount : 106618.546",
				calculate(a, "100000", "12", "12"));
		// The amount is compared as a number within 0.001, not as an exact string.
		assertEquals(106618.546, Double.parseDouble(addExpense(a).getStringExtra("amount")), 0.001);
	}

	@Test
	public void interestCalculatorCompoundAtZeroRateSpreadsTheAmount() {
		Activity a = Robolectric.buildActivity(InterestCalculator.class).setup().get();
		((Spinner) a.findViewById(R.id.interest_type)).setSelection(1);
		// At a zero rate the payment is simply 12000 / 12 = 1000, with no division by a zero rate.
		assertEquals("Monthly payment : 1000\nTotal amount : 12000", calculate(a, "12000", "0", "12"));
	}

	@Test
	public void taxCalculator() {
		Activity a = Robolectric.buildActivity(TaxCalculator.class).setup().get();
		assertEquals(a.getString(R.string.empty_amount), calculate(a, "", "18"));
		assertEquals(a.getString(R.string.invalid_taxPercentage), calculate(a, "200", "x"));
		// 18% of 200 is 36, so the total is 236, and that total becomes the expense amount.
		assertEquals("Tax amount : 36\nTotal amount : 236", calculate(a, "200", "18"));
		assertEquals("236", addExpense(a).getStringExtra("amount"));
	}

	@Test
	public void emiCalculator() {
		Activity a = Robolectric.buildActivity(EMICalculator.class).setup().get();
		assertEquals(a.getString(R.string.empty_interest), calculate(a, "100000", "", "12"));
		assertEquals(a.getString(R.string.invalid_months), calculate(a, "100000", "12", "0"));
		// Total interest is the total minus the principal: 106618.546 − 100000 = 6618.546.
		assertEquals("Monthly payment : 8884.879\nTotal interest : 6618.546\nTotal amount : 106618.546",
				calculate(a, "100000", "12", "12"));
		assertEquals("106618.546", addExpense(a).getStringExtra("amount"));
	}

	@Test
	public void emiCalculatorAtZeroRateSpreadsTheAmount() {
		Activity a = Robolectric.buildActivity(EMICalculator.class).setup().get();
		// At a zero rate the interest is 0 and each month carries 12000 / 12 = 1000.
		assertEquals("Monthly payment : 1000\nTotal interest : 0\nTotal amount : 12000",
				calculate(a, "12000", "0", "12"));
	}

	// Opens "Nearby bank" from the More tab.
	private static Activity findBank() {
		Activity more = Robolectric.buildActivity(More.class).setup().get();
		((ListView) more.findViewById(R.id.list)).performItemClick(null, 12, 12);
		// Building LocationFinder from the intent More started lets the test act on the same
		// extras.
		return Robolectric.buildActivity(LocationFinder.class, next(more)).setup().get();
	}

	@Test
	public void locationFinderOpensMapsForBankNearby() {
		Context ctx = RuntimeEnvironment.getApplication();
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(12.5);
		loc.setLongitude(45.25);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Intent maps = next(findBank());
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("https://maps.google.com/maps?q=bank&mrt=yp&sll=12.5,45.25",
				maps.getDataString());
	}

	@Test
	public void locationFinderStopsItsUpdatesWhenDestroyed() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ActivityController<LocationFinder> finder = Robolectric.buildActivity(LocationFinder.class).setup();
		// setup() must register a location listener, and destroy() must remove every one of them.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		finder.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void locationFinderWithoutLocationOrNetworkSaysSo() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The static coordinates are cleared first because they can carry values over from an
		// earlier test in the same run.
		LocationFinder.lat = LocationFinder.lng = 0;
		Activity a = findBank();
		assertNull(next(a));
		assertEquals(ctx.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());

		// With no active network, the no_internet toast must appear and no intent may start.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		a = findBank();
		assertNull(next(a));
		assertEquals(ctx.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}
}
