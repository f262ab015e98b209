// Stand-in for the Dianjoy offer SDK enum com.lezhuanaa.AdType.
package com.lezhuanaa;

public enum AdType {
	ADLIST
}
