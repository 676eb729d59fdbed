package com.quavivia.android.moneywise.trail.tools.calc;

/* 
* Enumeration class for keypad button category.
*/
public enum KeypadButtonCategory
{
	/* 
	 * Memory buffer category.
	 */
	MEMORYBUFFER,
	
	/* 
	 * Number category.
	 */
	NUMBER,
	
	/* 
	 * Operator category.
	 */
	OPERATOR,
	
	/* 
	 * Dummy category.
	 */
	DUMMY,
	
	/* 
	 * Clear category.
	 */
	CLEAR,
	
	/* 
	 * Result category.
	 */
	RESULT,
	
	/* 
	 * Other category.
	 */
	OTHER
}
