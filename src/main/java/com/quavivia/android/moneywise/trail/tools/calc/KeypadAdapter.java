package com.quavivia.android.moneywise.trail.tools.calc;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quavivia.android.moneywise.trail.R;

/* 
* Adapter class for keypad.
*/
public class KeypadAdapter extends BaseAdapter
{
	// Store context.
	private Context mContext;
	
	// Store buttons.
	private KeypadButton[] mButtons;
	
	// Handler for button click.
	private View.OnClickListener mOnButtonClick;
	
	/*
	 * Constructor.
	 * 
	 * @param context Context used to create the buttons.
	 */
	public KeypadAdapter(Context context)
	{
		// Store the context.
		this.mContext = context;

		// Create the buttons.
		this.mButtons = new KeypadButton[]
		{
			KeypadButton.C, KeypadButton.CE, KeypadButton.BACKSPACE, 
			KeypadButton.PLUS, KeypadButton.SEVEN, KeypadButton.EIGHT, 
			KeypadButton.NINE, KeypadButton.DIV, KeypadButton.FOUR, 
			KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.MULTIPLY, 
			KeypadButton.ONE, KeypadButton.TWO, KeypadButton.THREE, 
			KeypadButton.MINUS, KeypadButton.SIGN, KeypadButton.ZERO,
			KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE
		};
	}
	
	/*
	 * Set the handler for button click.
	 * 
	 * @param onButtonClick Handle the click event to button.
	 */
	public void setOnButtonClickListener(View.OnClickListener onButtonClick)
	{
		// Must be set before the grid first asks for views, or buttons are created without a click
		// handler.
		this.mOnButtonClick = onButtonClick;
	}
	
	@Override
	public int getCount()
	{
		return this.mButtons.length;
	}

	@Override
	public Object getItem(int position)
	{
		return this.mButtons[position];
	}

	@Override
	public long getItemId(int position)
	{
		// All items share the same id, so ids cannot tell buttons apart; use the position or the
		// tag.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Button button;
		KeypadButton keypadButton;
		
		if (convertView == null)
		{
			// Create a new button.
			button = new Button(this.mContext);
		}
		else
		{
			// Reuse button.
			button = (Button)convertView;
		}
			
		// The button may be a recycled view, so every property below must be set again for this
		// position.
		keypadButton = this.mButtons[position];
		
		// Every category sets a background, so a reused button never keeps the previous button's
		// drawable.
		switch(keypadButton.mCategory)
		{
			case MEMORYBUFFER:
			{
				button.setBackgroundResource(R.drawable.keypadmembuffer1);
			} break;
			
			case CLEAR:
			{
				button.setBackgroundResource(R.drawable.keypadclear1);
			} break;
			
			case NUMBER:
			{
				button.setBackgroundResource(R.drawable.keypad1);
			} break;
			
			case OPERATOR:
			{
				button.setBackgroundResource(R.drawable.keypadop1);
			} break;
			
			case OTHER:
			{
				button.setBackgroundResource(R.drawable.keypadother1);
			} break;
			
			case RESULT:
			{
				button.setBackgroundResource(R.drawable.keypadresult1);
			} break;
			
			case DUMMY:
			{
				button.setBackgroundResource(R.drawable.appvertical1);
			} break;
			
			default:
			{
				button.setBackgroundResource(R.drawable.keypad1);
			} break;
		}
		
		// If the button is not a dummy button.
		if (keypadButton != KeypadButton.DUMMY)
		{
			// Add event.
			button.setOnClickListener(this.mOnButtonClick);
		}
		else
		{
			// Make non clickable.
			button.setClickable(false);
		}
		
		// Set tag for button.
		button.setTag(keypadButton);
		
		button.setText(this.mButtons[position].getText());
	
		// Set the text color for result buttons.
		if (keypadButton.mCategory == KeypadButtonCategory.RESULT)
		{
			button.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		else if (keypadButton.mCategory == KeypadButtonCategory.NUMBER ||
		keypadButton.mCategory == KeypadButtonCategory.OPERATOR ||
		keypadButton.mCategory == KeypadButtonCategory.OTHER)
		{
			button.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		else
		{
			// Memory buffer, clear and dummy buttons get a light grey text; all other shown
			// categories use black.
			button.setTextColor(Color.parseColor("#d6d6d6"));
		}
		
		// Backspace text is replaced after the generic text so it shows an arrow glyph.
		if (mButtons[position] == KeypadButton.BACKSPACE) {
			button.setText(Html.fromHtml("&#8592;"));
		}
		
		button.setTextSize(20);
		
		// Return the button.
		return button;
	}
}
