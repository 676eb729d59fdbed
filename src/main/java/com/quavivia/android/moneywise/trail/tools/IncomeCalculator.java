/*
 * Declares an empty public class in the tools package, with no fields or methods.
 */
package com.quavivia.android.moneywise.trail.tools;

public class IncomeCalculator 
{

	
}
