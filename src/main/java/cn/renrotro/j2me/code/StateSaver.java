package cn.renrotro.j2me.code;

// Records a completed purchase in the state that INSPECT names
final class StateSaver {
	private final boolean verificationCode;

	private StateSaver(boolean verificationCode) {
		this.verificationCode = verificationCode;
	}

	static StateSaver forKey(String type) {
		return new StateSaver(type.toUpperCase().equals("VERIFICATIONCODE"));
	}

	void save(RecordState state) {
		if (verificationCode) {
			state.setVerificationCode(VerificationCodeState.PAID);
		}
		state.save();
	}
}
