package com.quavivia.android.moneywise.trail.tools.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Keypad calculator. Multiplication and division go before addition and subtraction, so
 * 12 + 30 * 2 gives 72. Started for a result (Utils.CALC_FROM_PAYMENT), "=" returns the result as the
 * '.'-decimal String "value" with code Utils.CALC_RESPONSE.
 */
public class Calculator extends Activity
{
	TextView display;
	// The pending sum and its + or -, and the pending product or quotient and its * or /.
	BigDecimal sum, term;
	KeypadButton sumOperator, termOperator;
	// True when the next digit starts a new number instead of extending the shown one.
	boolean newEntry = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		display = (TextView) findViewById(R.id.display);
		if (getIntent().hasExtra(Payment.AMOUNT))
			display.setText(getIntent().getStringExtra(Payment.AMOUNT));

		GridView keypad = (GridView) findViewById(R.id.keypad);
		KeypadAdapter adapter = new KeypadAdapter(this);
		adapter.setOnButtonClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					onKey((KeypadButton) v.getTag());
				}
				catch (ArithmeticException ex)
				{
					// Division by zero: show it and start over.
					clear();
					display.setText(R.string.calc_error);
				}
				catch (NumberFormatException ex)
				{
					// The display holds the error text or a bad seed amount.
					clear();
					display.setText("0");
				}
			}
		});
		keypad.setAdapter(adapter);
	}

	void onKey(KeypadButton key)
	{
		String text = display.getText().toString();
		switch (key.getCategory())
		{
		case NUMBER:
			display.setText(newEntry || text.equals("0") ? key.getText() : text + key.getText());
			newEntry = false;
			break;
		case OPERATOR:
			if (key == KeypadButton.MULTIPLY || key == KeypadButton.DIV)
			{
				term = termOperator == null ? value() : apply(term, termOperator, value());
				termOperator = key;
				display.setText(term.toPlainString());
			}
			else
			{
				display.setText(total().toPlainString());
				sum = value();
				sumOperator = key;
			}
			newEntry = true;
			break;
		case RESULT:
			BigDecimal result = total();
			display.setText(result.toPlainString());
			newEntry = true;
			if (getIntent().hasExtra(Utils.CALC_FROM_PAYMENT))
			{
				Intent data = new Intent();
				data.putExtra(Utils.CALC_VALUE, result.toPlainString());
				if (getIntent().hasExtra(Utils.CALC_FROM_AMOUNT))
					data.putExtra(Utils.CALC_FROM_AMOUNT, 1);
				if (getIntent().hasExtra(Utils.CALC_TO_AMOUNT))
					data.putExtra(Utils.CALC_TO_AMOUNT, 1);
				setResult(Utils.CALC_RESPONSE, data);
				finish();
			}
			break;
		case OTHER:
			if (key == KeypadButton.DECIMAL_SEP)
			{
				if (newEntry)
					display.setText("0.");
				else if (!text.contains("."))
					display.setText(text + ".");
				newEntry = false;
			}
			else if (text.startsWith("-"))
				display.setText(text.substring(1));
			else if (value().signum() != 0)
				display.setText("-" + text);
			break;
		case CLEAR:
			if (key == KeypadButton.C)
				clear();
			else if (key == KeypadButton.CE)
				display.setText("0");
			else if (!newEntry)
			{
				text = text.substring(0, text.length() - 1);
				display.setText(text.length() == 0 || text.equals("-") ? "0" : text);
			}
			break;
		default:
			break;
		}
	}

	void clear()
	{
		sum = term = null;
		sumOperator = termOperator = null;
		newEntry = true;
		display.setText("0");
	}

	/** Folds the pending operations with the shown number, clearing them. */
	BigDecimal total()
	{
		BigDecimal right = termOperator == null ? value() : apply(term, termOperator, value());
		BigDecimal total = sumOperator == null ? right : apply(sum, sumOperator, right);
		sum = term = null;
		sumOperator = termOperator = null;
		return total;
	}

	BigDecimal value()
	{
		return new BigDecimal(display.getText().toString());
	}

	static BigDecimal apply(BigDecimal left, KeypadButton operator, BigDecimal right)
	{
		switch (operator)
		{
		case PLUS:
			left = left.add(right);
			break;
		case MINUS:
			left = left.subtract(right);
			break;
		case MULTIPLY:
			left = left.multiply(right);
			break;
		default:
			left = left.divide(right, MathContext.DECIMAL64);
			break;
		}
		BigDecimal stripped = left.stripTrailingZeros();
		return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
	}
}
