/*
 * Backs a list of invitation-income rows, each showing date, invitee id, points and returned
 * amount from one Invitation. addItems appends to the list the adapter reads and then asks the
 * list view to redraw. Rows reuse recycled views.
 */
package cn.fenvomex.studentsearn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.model.Invitation;

import java.util.ArrayList;

/**
 * 邀请收益行：日期、被邀请人、积分、返还
 */
public class InvitationIntegralAdapter extends BaseAdapter {

	private ArrayList<Invitation> list;
	private Context context;

	public InvitationIntegralAdapter(ArrayList<Invitation> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/** 追加一条并刷新 */
	public void addItems(Invitation invitation) {
		// This also changes the caller's list, since the adapter keeps the reference it was given.
		list.add(invitation);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is recycled; the four text views are then refilled
		// for this position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_invitation_income, null);
		}
		Invitation invitation = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_inv_date)).setText(invitation.getData_date());
		((TextView) convertView.findViewById(R.id.tv_inv_invitee)).setText(invitation.getInvId());
		((TextView) convertView.findViewById(R.id.tv_inv_points)).setText(invitation.getStaff_intergral());
		((TextView) convertView.findViewById(R.id.tv_inv_return)).setText(invitation.getReturn_integral());
		return convertView;
	}
}
