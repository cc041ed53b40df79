/*
 * A RecordState that passes while the current time lies between the stored creation time and that
 * time plus the configured expiration.
 */
package cn.renrotro.j2me.code;

import java.util.Date;

public class ExpirationState extends RecordState{
	private long expirationMillis;
	
	public ExpirationState() {
		// DATETIME.EXPIRATION is in seconds, so 86400 becomes 86,400,000 ms.
		expirationMillis = Long.parseLong(ResourceManager.getProperty("DATETIME.EXPIRATION"))*1000;
	}

	public boolean check() {
		long now_t = System.currentTimeMillis();
		long ex_t = getExpirationTime();
		System.out.println("create time:"+StringUtil.formatDate(new Date(getCreateTime())));
		System.out.println("expiration time:"+StringUtil.formatDate(new Date(ex_t)));
		System.out.println("current time:"+StringUtil.formatDate(new Date(now_t)));
		// Both bounds are inclusive; for example, 10 s before expiry the check passes and sets
		// remainingSeconds to 10.
		if (now_t >= getCreateTime() && now_t <= ex_t) {
			Lifecycle.remainingSeconds = (ex_t-now_t)/1000;
			return true;
		}
		return false;
	}

	public long getExpirationTime() {
		return getCreateTime() + getExpirationMillis();
	}

	public long getExpirationMillis() {
		return expirationMillis;
	}
}
