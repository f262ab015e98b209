/*
 * Feeds an effectively endless banner pager. Position modulo count picks either a balance-card
 * fragment or an image fragment drawn from three fixed drawables. Image pages use their drawable
 * id as the view id and pass clicks to any HomeFragment in the same fragment manager.
 */
package cn.fenvomex.studentsearn.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.fragment.EarnCardFragment;
import cn.fenvomex.studentsearn.fragment.HomeFragment;

/**
 * 首页循环轮播：每count页中一页是余额卡，其余是活动图片
 */
public class MyHomePagerAdapter extends FragmentStatePagerAdapter {

	private static final int[] IMAGES = { R.drawable.one, R.drawable.two, R.drawable.three };
	private int count;

	public MyHomePagerAdapter(FragmentManager fm, int count) {
		super(fm);
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		// With count 4, positions 0, 4 and 8 are cards; count must not be zero.
		if (position % count == 0) {
			return new EarnCardFragment();
		}
		Fragment fragment = new ImageFragment();
		Bundle bundle = new Bundle();
		// With count 4, position 6 gives (6%4-1)%3 = 1, the second drawable.
		bundle.putInt("image", IMAGES[(position % count - 1) % IMAGES.length]);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		// Reports Integer.MAX_VALUE so the pager can keep scrolling; pages repeat through the
		// modulo above.
		return Integer.MAX_VALUE;
	}

	/** 活动图片页，点击交给HomeFragment.onClick，view的id即图片id */
	public static class ImageFragment extends Fragment implements View.OnClickListener {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int image = getArguments().getInt("image");
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(image);
			// The drawable id doubles as the view id, so the click handler can tell which image
			// was tapped.
			imageView.setId(image);
			imageView.setOnClickListener(this);
			return imageView;
		}

		@Override
		public void onClick(View v) {
			// Every HomeFragment found gets the click.
			for (Fragment fragment : getFragmentManager().getFragments()) {
				if (fragment instanceof HomeFragment) {
					((HomeFragment) fragment).onClick(v);
				}
			}
		}
	}
}
