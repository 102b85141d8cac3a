package selvitia.android.com;

import java.util.concurrent.TimeUnit;

/**
 * メインループのフレーム間隔を一定に保つクラス
 * state() returns the nanoseconds to sleep so that frames start one interval apart.
 */
public final class FpsManager {
	private final long interval;	// フレーム間隔(ナノ秒)
	private long nextFrame;	// 次のフレームの開始時刻

	public FpsManager(int repeatInterval) {
		this.interval = TimeUnit.MILLISECONDS.toNanos(repeatInterval);
		// The first call to state() returns 0 and sets the first frame's start.
		this.nextFrame = System.nanoTime();
	}

	/**
	 * 次のフレームまでの待ち時間を返す
	 * A frame that ran late gets 0, and the next one is timed from now.
	 */
	public long state() {
		long now = System.nanoTime();
		long wait = nextFrame - now;
		if(wait <= 0){
			// Timing from now drops the missed frames, so they are not run back to back with no
			// wait.
			nextFrame = now + interval;
			return 0;
		}
		nextFrame += interval;
		return wait;
	}
}
