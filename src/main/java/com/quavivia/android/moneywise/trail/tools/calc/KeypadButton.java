/*
 * Lists each calculator key with its label and category. Calculator's onKey switches on the
 * category first, then compares keys by identity within a category, e.g. MULTIPLY and DIV versus
 * PLUS and MINUS.
 */
package com.quavivia.android.moneywise.trail.tools.calc;

/* 
* Enumeration class for keypad buttons: the text each shows and its category.
*/
public enum KeypadButton
{
	C("C", KeypadButtonCategory.CLEAR),
	CE("CE", KeypadButtonCategory.CLEAR),
	/**
	 * In Calculator, any CLEAR key other than C and CE acts as backspace, so this key's empty text
	 * is never used as input.
	 */
	BACKSPACE("", KeypadButtonCategory.CLEAR),
	PLUS("+", KeypadButtonCategory.OPERATOR),
	MINUS("-", KeypadButtonCategory.OPERATOR),
	MULTIPLY("*", KeypadButtonCategory.OPERATOR),
	DIV("/", KeypadButtonCategory.OPERATOR),
	ONE("1", KeypadButtonCategory.NUMBER),
	TWO("2", KeypadButtonCategory.NUMBER),
	THREE("3", KeypadButtonCategory.NUMBER),
	FOUR("4", KeypadButtonCategory.NUMBER),
	FIVE("5", KeypadButtonCategory.NUMBER),
	SIX("6", KeypadButtonCategory.NUMBER),
	SEVEN("7", KeypadButtonCategory.NUMBER),
	EIGHT("8", KeypadButtonCategory.NUMBER),
	NINE("9", KeypadButtonCategory.NUMBER),
	ZERO("0", KeypadButtonCategory.NUMBER),
	/**
	 * SIGN and DECIMAL_SEP share OTHER, so Calculator tells them apart by comparing the key
	 * itself.
	 */
	SIGN("\u00B1", KeypadButtonCategory.OTHER),
	DECIMAL_SEP(".", KeypadButtonCategory.OTHER),
	CALCULATE("=", KeypadButtonCategory.RESULT),
	/**
	 * DUMMY has its own category, which Calculator's switch sends to the default branch and
	 * ignores.
	 */
	DUMMY("", KeypadButtonCategory.DUMMY);

	CharSequence mText;
	KeypadButtonCategory mCategory;

	KeypadButton(CharSequence text, KeypadButtonCategory category)
	{
		mText = text;
		mCategory = category;
	}

	public CharSequence getText()
	{
		return mText;
	}

	public KeypadButtonCategory getCategory()
	{
		return mCategory;
	}
}
