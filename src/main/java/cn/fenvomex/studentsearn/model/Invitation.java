/*
 * Holds one invitation record as string properties, with a getter and setter for each. Unlike the
 * other fields, invId, invTime and integral are public, so callers can bypass their accessors.
 * Both groups can be filled on one instance, and nothing links them.
 */
package cn.fenvomex.studentsearn.model;

/***
 * 邀请 实体类
 * 
 */
public class Invitation {
	private String invitation_id;
	private String invitation_count;
	private String compelete_date;
	private String staff_intergral;
	private String data_date;
	private String return_integral;
	/**
	 * Being public, this field and the two below can be written directly; the setters below do
	 * nothing beyond plain assignment.
	 */
	public String invId;
	public String invTime;
	public String integral;

	public String getInvId() {
		return invId;
	}

	public void setInvId(String invId) {
		this.invId = invId;
	}

	public String getInvTime() {
		return invTime;
	}

	public void setInvTime(String invTime) {
		this.invTime = invTime;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getInvitation_id() {
		return invitation_id;
	}

	public void setInvitation_id(String invitation_id) {
		this.invitation_id = invitation_id;
	}

	public String getInvitation_count() {
		return invitation_count;
	}

	public void setInvitation_count(String invitation_count) {
		this.invitation_count = invitation_count;
	}

	public String getCompelete_date() {
		return compelete_date;
	}

	public void setCompelete_date(String compelete_date) {
		this.compelete_date = compelete_date;
	}

	public String getStaff_intergral() {
		return staff_intergral;
	}

	public void setStaff_intergral(String staff_intergral) {
		this.staff_intergral = staff_intergral;
	}

	public String getData_date() {
		return data_date;
	}

	public void setData_date(String data_date) {
		this.data_date = data_date;
	}

	public String getReturn_integral() {
		return return_integral;
	}

	public void setReturn_integral(String return_integral) {
		this.return_integral = return_integral;
	}

}
