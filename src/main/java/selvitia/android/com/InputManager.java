/*
 * Turns Android touch events into per-pointer states and higher-level gestures such as single tap,
 * double tap, long press, scroll and fling, and also stores gamepad values set from outside.
 * Initialize must run first to allocate the arrays. Execute then refreshes the clock, measured as
 * milliseconds within the current minute, which touchEvent stamps onto downs, moves and ups, and
 * it moves expired gestures into their end states. touchEvent first records raw state per pointer
 * id (position, previous position, Action, timestamps, move history), then derives the moreAction
 * label for each active pointer from that state.
 */
package selvitia.android.com;

import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.Calendar;

/**
 *フリックアクション・ダブルタップを処理する
 */
public final class InputManager{
	//ゲームパッド入力
	private static float LeftX;
	private static float LeftY;
	private static boolean ButtonA;
	private static boolean Pause;

	/**
	 * Every per-pointer array has this length, and pointer ids are used directly as indexes into
	 * them, so ids must stay below 10.
	 */
	public static final int maxTouch = 10;//同時に入力を受け付けるタッチの数
	public static final int useTouch = 2;//このサンプルでは実際に使用したタッチの数
	public static String ACTION_NONE="NONE";//このフレームでアクションがない
	public static String ACTION_DOWN="DOWN";//このフレームで入力があったことを示す
	public static String ACTION_UP="UP";//このフレームで入力が解除されたことを示す
	public static String ACTION_MOVE="MOVE";//このフレームで入力が移動したことを示す
	public static String ACTION_OVERMOVE="OVERMOVE";//このフレームで入力がDOWNの状態から指定以上移動したことを示す
	public static String ACTION_CANCEL="CANCEL";//このフレームで入力がOSによってキャンセルされた
	/**
	 * Per-pointer arrays indexed by pointer id rather than by the event's pointer index; -999
	 * marks a slot not written since Initialize.
	 */
	private static float TouchX[];
	private static float TouchY[];
	private static int Pointer[];
	private static float oldTouchX[];
	private static float oldTouchY[];
	/**
	 * Time of the latest accepted move, in milliseconds within the minute (0 to 59999), the same
	 * scale as DownTime and UpTime.
	 */
	private static int MoveTime[];
	/**
	 * Holds up to MOVE_TIME_HISTORY earlier MoveTime values per pointer, oldest first, filled by
	 * addMoveTimeHistory and read for the scroll velocity.
	 */
	private static int[][] oldMoveTime;
	private static String Action[];
	private static int DownTime[];
	private static int UpTime[];
	private static int touchCount;
	public static String MORE_ACTION_DOWN="Down";
	public static String MORE_ACTION_UP="Up";
	public static String MORE_ACTION_SINGLETAPUP="SingleTapUp";//タッチした後短時間で放した
	public static String MORE_ACTION_SINGLETAPCONFIRMED="SingleTapConfirmed";//上記の後に再度タッチされないまま時間が経った
	public static String MORE_ACTION_FLING="Fling";//一定以上の速さで移動させた後に放したことを示す
	public static String MORE_ACTION_FLINGEND="FlingEnd";//上記の後に一定時間が経ったことを示す
	public static String MORE_ACTION_DOUBLETAP="DoubleTap";//タッチした後離して再度タッチした
	public static String MORE_ACTION_DOUBLETAPUP="DoubleTapUp";//上記をした後に放した
	public static String MORE_ACTION_DOUBLETAPMOVE="DoubleTapMove";//ダブルタップの後に移動させたことを示す
	public static String MORE_ACTION_END="End";//既に発生したモーションが終了したことを示す
	public static String MORE_ACTION_SCROLL="Scroll";//移動させている途中であることを示す
	public static String MORE_ACTION_SCROLLUP="ScrollUp";//一定以下の速さで移動させた後に放したことを示す
	public static String MORE_ACTION_LONGPRESS="LongPress";//タッチをした後一定時間放さず押したことを示す
	/**
	 * Gesture label per pointer id, either one of the MORE_ACTION_* strings or ACTION_NONE; it
	 * carries over between events until a later rule overwrites it.
	 */
	private static String moreAction[];
	/**
	 * Shared by all pointers, in pixels per second: holds the velocity of the last scrolling
	 * pointer processed.
	 */
	private static float velocityX;
	private static float velocityY;
	/**
	 * Refreshed only by Execute, so touchEventStateSeparate judges long presses against the time
	 * of the last Execute call.
	 */
	private int time;

	private static Vibrator vibrator;
	private static final int vibratorTime=100;//バイブレータが動作したときの振動時間

	private static final int MOVE_TIME_HISTORY=10;
	/**
	 * Distance in pixels that a DOWN pointer must travel before its moves are accepted; for
	 * example, a 9 px by 9 px offset gives about 12.7, which exceeds 12.
	 */
	private static final float downToMove=12.0f;
	/**
	 * FLICK_VELOCITY is in pixels per second; the thresholds after it are milliseconds, compared
	 * with differences between minute-relative times.
	 */
	private static final int FLICK_VELOCITY=250;
	private static final int DOUBLE_TAP_END=500;
	private static final int FLICK_END=350;
	private static final int SINGLE_TAP_UP=500;
	private static final int SINGLE_TAP_ONLY=350;
	private static final int LONG_PRESS=700;
	/**
	 * Time and pointer id of the last gesture of each kind that Execute must expire; a point of -1
	 * means none is pending.
	 */
	private int flickTapUpTime;
	private int flickTapUpPoint;
	private int singleTapUpTime;
	private int singleTapUpPoint;
	private int doubleTapUpTime;
	private int doubleTapUpPoint;
	private long currentTimeMillis;
	private Calendar calendar;

	/*時間を更新し、一定時間が経った動作を終了状態へ移す*/
	public void Execute(){
		//時間を記憶させるのに必要
		currentTimeMillis=System.currentTimeMillis();
		// The calendar keeps this instant, and touchEventStateKeep stamps its times from it rather
		// than from the event.
		calendar=Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		// Only seconds and milliseconds are kept, so time wraps from 59999 back to 0 each minute.
		time=calendar.get(Calendar.SECOND)*1000+calendar.get(Calendar.MILLISECOND);

		{
			// Example: a fling released at 59900 with time now 200 gives useTime 60200, a 300 ms
			// gap under FLICK_END (350), so the fling stays.
			int useTime=time;
			//分をまたいだときの補正
			if(time<flickTapUpTime)useTime+=60000;
			// The label is checked first, so a pointer whose label has since changed, for instance
			// to a new Down, is left alone.
			if((flickTapUpPoint>=0)&&moreAction[flickTapUpPoint].equals(MORE_ACTION_FLING)&&(useTime-flickTapUpTime>FLICK_END))moreAction[flickTapUpPoint]=MORE_ACTION_FLINGEND;
		}
		{
			int useTime=time;
			//分をまたいだときの補正
			if(time<singleTapUpTime)useTime+=60000;
			if((singleTapUpPoint>=0)&&moreAction[singleTapUpPoint].equals(MORE_ACTION_SINGLETAPUP)&&(useTime-singleTapUpTime>SINGLE_TAP_ONLY))
				moreAction[singleTapUpPoint]=MORE_ACTION_SINGLETAPCONFIRMED;
		}
		{
			int useTime=time;
			//分をまたいだときの補正
			if(time<doubleTapUpTime)useTime+=60000;
			if((doubleTapUpPoint>=0)&&moreAction[doubleTapUpPoint].equals(MORE_ACTION_DOUBLETAPUP)&&(useTime-doubleTapUpTime>DOUBLE_TAP_END))
				moreAction[doubleTapUpPoint]=MORE_ACTION_END;
		}
	}

	/**
	 * Raw state is recorded before classification because touchEventStateSeparate reads the Action
	 * values just written; the method always returns true.
	 */
	public boolean touchEvent(MotionEvent event){

		touchEventStateKeep(event);
		touchEventStateSeparate(event);

		return true;

	}

	public static void setVibrator(final long vibratorTime){
	}

	public static float getLeftControllerX(){return LeftX;}
	public static float getLeftControllerY(){return LeftY;}
	public static void setLeftControllerX(final float x){LeftX=x;}
	public static void setLeftControllerY(final float y){LeftY=y;}
	public static boolean getButtonAController(){return ButtonA;}
	public static void setButtonAController(final boolean _touch){ButtonA=_touch;}
	public static boolean getPauseController(){return Pause;}
	public static void setPauseController(final boolean _touch){Pause=_touch;}

	/**
	 * num is a pointer id; returns the stored coordinate divided by
	 * DrawViewManager.getDisplayFractionWidth(), or -1 when num is outside 0 to maxTouch-1.
	 */
	public static float getTouchX(int num){
		if(num>=0&&num<maxTouch)return TouchX[num]/DrawViewManager.getDisplayFractionWidth();
		return -1;//エラー時
	}
	public static float getTouchY(int num){
		if(num>=0&&num<maxTouch)return TouchY[num]/DrawViewManager.getDisplayFractionWidth();
		return -1;//エラー時
	}
	/**
	 * Every call also writes the result to DrawViewManager.addDebug.
	 */
	public static String getAction(int num){
		if(num>=0&&num<maxTouch){
			DrawViewManager.addDebug("ACTION:"+Action[num]);
			return Action[num];
		}
		DrawViewManager.addDebug("ACTION_NONE");
		return ACTION_NONE;//エラー時
	}
	public static int getID(int num){
		if(num>=0&&num<maxTouch)return Pointer[num];
		return -1;//エラー時
	}
	public static int getDownTime(int num){
		if(num>=0&&num<maxTouch)return DownTime[num];
		return -1;//エラー時
	}
	public static int getUpTime(int num){
		if(num>=0&&num<maxTouch)return UpTime[num];
		return -1;//エラー時
	}
	public static String getMoreAction(int num){
		if(num>=0&&num<maxTouch)return moreAction[num];
		return ACTION_NONE;//エラー時
	}
	public static float getVelocityX(){
		return velocityX;
	}
	public static float getVelocityY(){
		return velocityY;
	}
	/**
	 * Unlike getTouchX, returns the stored previous coordinate without scaling.
	 */
	public static float getOldTouchX(int num){
		if(num>=0&&num<maxTouch)return oldTouchX[num];
		return -1;//エラー時
	}
	public static float getOldTouchY(int num){
		if(num>=0&&num<maxTouch)return oldTouchY[num];
		return -1;//エラー時
	}
	public static int getMoveTime(int num){
		if(num>=0&&num<maxTouch)return MoveTime[num];
		return -1;//エラー時
	}
	/**
	 * Returns only the first history slot, which is the oldest kept move time once the history is
	 * full.
	 */
	public static int getOldMoveTime(int num){
		if(num>=0&&num<maxTouch)return oldMoveTime[num][0];
		return -1;//エラー時
	}
	public static int getTouchNum(){
		return touchCount;
	}

	//初期化
	public void Initialize(){
		LeftX=0.0f;LeftY=0.0f;/*ゲームパッド0点*/

		touchCount=0;
		TouchX=new float[maxTouch];
		TouchY=new float[maxTouch];
		Pointer=new int[maxTouch];
		Action=new String[maxTouch];
		moreAction=new String[maxTouch];
		DownTime=new int[maxTouch];
		MoveTime=new int[maxTouch];
		UpTime=new int[maxTouch];
		oldTouchX=new float[maxTouch];
		oldTouchY=new float[maxTouch];
		// -999 lies outside the 0 to 59999 time range, so checks such as UpTime[id]>=0 can tell
		// unset times apart.
		oldMoveTime=new int[maxTouch][MOVE_TIME_HISTORY];
		for(int i=0;i<maxTouch;i++){
			TouchX[i]=-999;/*初期化*/
			TouchY[i]=-999;/*初期化*/
			Pointer[i]=-1;/*初期化*/
			Action[i]=ACTION_NONE;/*初期化*/
			moreAction[i]=ACTION_NONE;/*初期化*/
			DownTime[i]=-999;/*初期化*/
			MoveTime[i]=-999;/*初期化*/
			UpTime[i]=-999;/*初期化*/
			oldTouchX[i]=-999;/*初期化*/
			oldTouchY[i]=-999;/*初期化*/
			for(int j=0;j<MOVE_TIME_HISTORY;j++){
				oldMoveTime[i][j]=-999;/*初期化*/
			}
		}

		// Setting the calendar here lets a touch handled before the first Execute still get
		// timestamps; time itself stays 0 until Execute runs.
		currentTimeMillis=System.currentTimeMillis();
		calendar=Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		flickTapUpTime=-999;
		flickTapUpPoint=-1;
		singleTapUpTime=-999;
		singleTapUpPoint=-1;
		doubleTapUpTime=-999;
		doubleTapUpPoint=-1;
		velocityX=0.0f;
		velocityY=0.0f;
	}





	//タッチ入力処理
	private boolean touchEventStateKeep(MotionEvent event){

		// With no pointers nothing is recorded and the method returns at once.
		touchCount=event.getPointerCount();
		if(touchCount<1){
			return true;
		}
		int index=0,upID=0;
		final int eventAction=event.getAction();
		// Masking removes the pointer-index bits, so secondary-pointer events compare equal to the
		// plain action constants.
		final int action=eventAction&MotionEvent.ACTION_MASK;

		//マルチタッチの場合に指数を取得
		if((action==MotionEvent.ACTION_POINTER_UP)||(action==MotionEvent.ACTION_POINTER_DOWN)){
			// For secondary downs and ups, index is the pointer index taken from the action bits;
			// for every other action it stays 0.
			index=(eventAction&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
		}

		for(int i=0;i<touchCount&&i<maxTouch;i++){
			switch(action){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the pointer whose id equals index is recorded; for example, a first finger
				// with id 0 and index 0 fills slot 0 and starts as DOWN.
				if(index==event.getPointerId(i)){
					oldTouchX[index]=TouchX[index];
					oldTouchY[index]=TouchY[index];
					TouchX[index]=event.getX(i);
					TouchY[index]=event.getY(i);
					Pointer[index]=index;
					Action[index]=ACTION_DOWN;
					// Stamped from the calendar, which holds the instant of the last Execute and
					// not the event's own time.
					DownTime[index]=calendar.get(Calendar.SECOND)*1000+calendar.get(Calendar.MILLISECOND);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel ends the whole gesture, so every pointer is marked.
				Action[event.getPointerId(i)]=ACTION_CANCEL;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// With several fingers, the ids are collected and sorted ascending, and the entry
				// at position upID of that sorted list gets the UP, while coordinates are read at
				// pointer index upID.
				if(touchCount>1){
					upID=(eventAction&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					//最後に離した指がどの指を読み込むためのint配列
					int fingures[]=new int[touchCount];
					for(int j=0;j<touchCount;j++){
						fingures[j]=event.getPointerId(j);
					}
					fingures=sort(fingures,touchCount);//ソーティング
					TouchX[fingures[upID]]=event.getX(upID);
					TouchY[fingures[upID]]=event.getY(upID);
					Pointer[fingures[upID]]=fingures[upID];
					Action[fingures[upID]]=ACTION_UP;
					UpTime[fingures[upID]]=calendar.get(Calendar.SECOND)*1000+calendar.get(Calendar.MILLISECOND);
				}else{
					// With one finger the loop runs once, so that pointer's id takes the UP and
					// its coordinates are read at index 0.
					upID=event.getPointerId(i);
					TouchX[upID]=event.getX(0);
					TouchY[upID]=event.getY(0);
					Pointer[upID]=upID;
					Action[upID]=ACTION_UP;
					UpTime[upID]=calendar.get(Calendar.SECOND)*1000+calendar.get(Calendar.MILLISECOND);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				upID=event.getPointerId(i);
				// A pointer still in DOWN counts as moving only after it travels more than
				// downToMove from its down position, so small jitter keeps it DOWN and taps and
				// long presses still register.
				if(Action[upID].equals(ACTION_DOWN)){
					final float absoluteX=TouchX[upID]-event.getX(i);
					final float absoluteY=TouchY[upID]-event.getY(i);
					final float move=(float)Math.sqrt(absoluteX*absoluteX+absoluteY*absoluteY);
					if(move>downToMove){

						// The previous MoveTime is pushed into the history before being
						// overwritten, which gives the velocity lookup earlier times to compare
						// against.
						addMoveTimeHistory(upID);
						oldTouchX[upID]=TouchX[upID];
						oldTouchY[upID]=TouchY[upID];
						// findPointerIndex maps the id back to this event's pointer index before
						// the coordinates are read.
						TouchX[upID]=event.getX(event.findPointerIndex(upID));
						TouchY[upID]=event.getY(event.findPointerIndex(upID));
						Pointer[upID]=upID;
						// OVERMOVE marks the first move past the threshold; the next move takes
						// the else branch and sets MOVE.
						Action[upID]=ACTION_OVERMOVE;
						MoveTime[upID]=calendar.get(Calendar.SECOND)*1000+calendar.get(Calendar.MILLISECOND);
					}
				}else{
					addMoveTimeHistory(upID);
					oldTouchX[upID]=TouchX[upID];
					oldTouchY[upID]=TouchY[upID];
					TouchX[upID]=event.getX(event.findPointerIndex(upID));
					TouchY[upID]=event.getY(event.findPointerIndex(upID));
					Pointer[upID]=upID;
					Action[upID]=ACTION_MOVE;
					MoveTime[upID]=calendar.get(Calendar.SECOND)*1000+calendar.get(Calendar.MILLISECOND);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}
	//タッチイベント複雑処理
	private void touchEventStateSeparate(MotionEvent event){

		//各入力毎（touchCount数）行う（実際可能な入力数は全て<10)
		for(int i=0;i<touchCount;i++){
			// Labels are keyed by pointer id, so they persist across events for the same finger.
			int id=event.getPointerId(i);
			//分類分け(何もしていない状態のとき対応）
			int pressTime=time;
			//分をまたいだときの補正
			if(time<DownTime[id])pressTime+=60000;
			// Tried in order: a DOWN held long becomes LongPress, a DOWN that follows a
			// SingleTapUp becomes DoubleTap, and any other DOWN not already DoubleTap becomes
			// Down.
			if(Action[id].equals(ACTION_DOWN)&&(pressTime-DownTime[id]>LONG_PRESS)){
				moreAction[id]=MORE_ACTION_LONGPRESS;
			}else if(Action[id].equals(ACTION_DOWN)&&moreAction[id].equals(MORE_ACTION_SINGLETAPUP)){
				moreAction[id]=MORE_ACTION_DOUBLETAP;
			}else if(Action[id].equals(ACTION_DOWN)&&!moreAction[id].equals(MORE_ACTION_DOUBLETAP)){
				moreAction[id]=MORE_ACTION_DOWN;
			}
			// Velocity is computed only when the label was already Scroll from an earlier event,
			// so the first move sets the label and later moves set the speed.
			if(moreAction[id].equals(MORE_ACTION_SCROLL)){
				//履歴から現在と異なる直近の移動時刻を探して速度を求める
				int prevMoveTime=oldMoveTime[id][moveHistoryCount[id]-1];
				for(int j=moveHistoryCount[id]-1;j>=0;j--){
					if(oldMoveTime[id][j]!=MoveTime[id]){
						prevMoveTime=oldMoveTime[id][j];
						break;
					}
				}
				// The time gap in milliseconds is divided by 1000, so the velocity is in pixels per
				// second: 30 px over 100 ms gives 30/0.1 = 300, which is compared against
				// FLICK_VELOCITY (250). A zero gap yields an infinite or NaN float rather than an
				// exception.
				velocityX=(TouchX[id]-oldTouchX[id])/((MoveTime[id]-prevMoveTime)/1000.0f);
				velocityY=(TouchY[id]-oldTouchY[id])/((MoveTime[id]-prevMoveTime)/1000.0f);

			}
			//ここから分類分け(実行済みの状態のとき対応）
			if(Action[id].equals(ACTION_MOVE)&&(moreAction[id].indexOf(MORE_ACTION_DOUBLETAP)==-1)){
				moreAction[id]=MORE_ACTION_SCROLL;
			}
			// Example: a down at 59800 and an up at 150 give useTime 60150, a 350 ms press under
			// SINGLE_TAP_UP (500); the >=0 check skips the unset -999.
			int useTime=UpTime[id];
			if(UpTime[id]>=0&&UpTime[id]<DownTime[id])useTime+=60000;
			// A scroll released at 250 px/s or more on either axis becomes Fling and is registered
			// for Execute to expire; a slower release becomes ScrollUp.
			if(moreAction[id].equals(MORE_ACTION_SCROLL)&&(Math.abs(velocityX)>=FLICK_VELOCITY||Math.abs(velocityY)>=FLICK_VELOCITY)&&Action[id].equals(ACTION_UP)){
				moreAction[id]=MORE_ACTION_FLING;
				flickTapUpTime=useTime;
				flickTapUpPoint=id;
			}else if(moreAction[id].equals(MORE_ACTION_SCROLL)&&Action[id].equals(ACTION_UP)){
				moreAction[id]=MORE_ACTION_SCROLLUP;
			}else if(Action[id].equals(ACTION_UP)&&(useTime-DownTime[id]<SINGLE_TAP_UP)&&(moreAction[id].indexOf(MORE_ACTION_DOUBLETAP)==-1)&&!moreAction[id].equals(MORE_ACTION_SCROLL)){
				moreAction[id]=MORE_ACTION_SINGLETAPUP;
				singleTapUpTime=useTime;
				singleTapUpPoint=id;
			}
			// A Down released too slowly to count as a tap ends as Up.
			if(Action[id].equals(ACTION_UP)&&moreAction[id].equals(MORE_ACTION_DOWN)){
				moreAction[id]=MORE_ACTION_UP;
			}
			// Moving after the second touch of a double tap gives DoubleTapMove; releasing either
			// form gives DoubleTapUp, which Execute ends after DOUBLE_TAP_END.
			if(moreAction[id].equals(MORE_ACTION_DOUBLETAP)&&Action[id].equals(ACTION_MOVE)){
				moreAction[id]=MORE_ACTION_DOUBLETAPMOVE;
			}
			if((moreAction[id].equals(MORE_ACTION_DOUBLETAP)||moreAction[id].equals(MORE_ACTION_DOUBLETAPMOVE))&&Action[id].equals(ACTION_UP)){
				moreAction[id]=MORE_ACTION_DOUBLETAPUP;
				doubleTapUpTime=useTime;
				doubleTapUpPoint=id;
			}

		}

	}

	/**
	 * Sorts the first num entries ascending in place by pairwise exchange and returns the same
	 * array.
	 */
	private int[] sort(final int array[],final int num){

		for(int i=0;i<num-1;i++){
			for(int j=i+1;j<num;j++){
				if(array[i]>array[j]){
					final int temp=array[i];
					array[i]=array[j];
					array[j]=temp;
				}
			}
		}

		return array;
	}

	/*MoveTime処理*/
	private int moveHistoryCount[]=new int[maxTouch];	// history length of each pointer
	/**
	 * Appends while fewer than MOVE_TIME_HISTORY entries exist; once full, the adjacent swaps
	 * carry the oldest entry to the end and shift the rest down by one, so [a,b,...,j] becomes
	 * [b,...,j,a], and the last slot is then overwritten with the current time.
	 */
	private void addMoveTimeHistory(final int pointerID){
		if(moveHistoryCount[pointerID]>=MOVE_TIME_HISTORY){
			for(int i=0;i<MOVE_TIME_HISTORY-1;i++){
				final int temp=oldMoveTime[pointerID][i];
				oldMoveTime[pointerID][i]=oldMoveTime[pointerID][i+1];
				oldMoveTime[pointerID][i+1]=temp;
			}
			oldMoveTime[pointerID][MOVE_TIME_HISTORY-1]=MoveTime[pointerID];
		}else{
			oldMoveTime[pointerID][moveHistoryCount[pointerID]]=MoveTime[pointerID];
			moveHistoryCount[pointerID]++;
		}
	}
}
