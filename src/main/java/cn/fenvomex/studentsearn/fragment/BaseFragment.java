/*
 * Opens the private studentsearn preferences in onCreate and exposes them as pref, so subclasses
 * can use it from onCreateView onward.
 */
package cn.fenvomex.studentsearn.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	protected SharedPreferences pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pref = getActivity().getSharedPreferences("studentsearn", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
	}
}
