/*
 * Holds one suggested invitee's name and number, which only code in this package can create. Its
 * invite status stays null until setStatus is called, and its number getter overrides
 * FoveaAppInvitee's package-level one.
 */
package com.briviria.fovea.providers;

/**
 * An invitee suggested from the address book, with the status of its invite.
 */
public class AppInvite extends FoveaAppInvitee {

	public static enum InviteStatus {
		Invited, InviteDeniedByuser
	}

	private String name;
	private String phoneNumber;
	private InviteStatus status;

	AppInvite(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getInviteeName() {
		return name;
	}

	@Override
	String getInviteePhoneNumber() {
		return phoneNumber;
	}

	public InviteStatus getStatus() {
		return status;
	}

	public void setStatus(InviteStatus status) {
		this.status = status;
	}

}
