package cn.renrotro.j2me.code;

public class VerificationCodeState extends RecordState {
	// The code StateSaver stores after a purchase; initRecord stores VERIFICATIONCODE (0) before it
	static final int PAID = 1;

	public boolean check() {
		return getVerificationCode() == PAID;
	}
}
